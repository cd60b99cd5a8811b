/*
 * Shows an exhibitors feature's items through ExhibitorsAdapter. GuideListFragment creates the
 * adapter once per view and passes each sorted list through setItems.
 */
package com.brivivel.android.app.fragments.guide;

import android.support.v7.widget.RecyclerView;

import com.brivivel.android.app.adapters.guide.ExhibitorsAdapter;
import com.brivivel.android.app.dagger.components.AppStageComponent;
import com.brivivel.android.app.model.features.guide.list.ExhibitorsFeature;
import com.brivivel.android.app.model.features.items.Exhibitor;

import java.util.List;

/**
 * The exhibitors of a exhibitors feature; a tap opens the exhibitor's details.
 */
public class ExhibitorsFragment extends GuideListFragment<Exhibitor, ExhibitorsFeature> {

    private ExhibitorsAdapter adapter;

    @Override
    protected RecyclerView.Adapter createAdapter() {
        adapter = new ExhibitorsAdapter(getActivity(), bookmarkController, null);
        // A tap hands the exhibitor itself to the details screen, and openItem reports its type
        // and id.
        adapter.setOnItemClickListener(item ->
                openItem(ExhibitorDetailsFragment.newInstance(item), item.type, item.id));
        return adapter;
    }

    @Override
    protected void setItems(List<Exhibitor> items) {
        adapter.setItems(items);
    }

    @Override
    public void injectMembers(AppStageComponent component) {
        component.inject(this);
    }
}
