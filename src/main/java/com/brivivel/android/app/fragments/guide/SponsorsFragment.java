/*
 * Shows a sponsors feature's items through SponsorsAdapter. GuideListFragment creates the adapter
 * once per view and passes each sorted list through setItems.
 */
package com.brivivel.android.app.fragments.guide;

import android.support.v7.widget.RecyclerView;

import com.brivivel.android.app.adapters.guide.SponsorsAdapter;
import com.brivivel.android.app.dagger.components.AppStageComponent;
import com.brivivel.android.app.model.features.guide.list.SponsorsFeature;
import com.brivivel.android.app.model.features.items.Sponsor;

import java.util.List;

/**
 * The sponsors of a sponsors feature; a tap opens the sponsor's details.
 */
public class SponsorsFragment extends GuideListFragment<Sponsor, SponsorsFeature> {

    private SponsorsAdapter adapter;

    @Override
    protected RecyclerView.Adapter createAdapter() {
        adapter = new SponsorsAdapter(getActivity(), bookmarkController, null);
        // A tap hands the sponsor itself to the details screen, and openItem reports its type and
        // id.
        adapter.setOnItemClickListener(item ->
                openItem(SponsorDetailsFragment.newInstance(item), item.type, item.id));
        return adapter;
    }

    @Override
    protected void setItems(List<Sponsor> items) {
        adapter.setItems(items);
    }

    @Override
    public void injectMembers(AppStageComponent component) {
        component.inject(this);
    }
}
