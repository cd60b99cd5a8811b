/*
 * Shows a speakers feature's items through SpeakersAdapter. GuideListFragment creates the adapter
 * once per view and passes each sorted list through setItems.
 */
package com.brivivel.android.app.fragments.guide;

import android.support.v7.widget.RecyclerView;

import com.brivivel.android.app.adapters.guide.SpeakersAdapter;
import com.brivivel.android.app.dagger.components.AppStageComponent;
import com.brivivel.android.app.model.features.guide.list.SpeakersFeature;
import com.brivivel.android.app.model.features.items.Speaker;

import java.util.List;

/**
 * The speakers of a speakers feature; a tap opens the speaker's details.
 */
public class SpeakersFragment extends GuideListFragment<Speaker, SpeakersFeature> {

    private SpeakersAdapter adapter;

    @Override
    protected RecyclerView.Adapter createAdapter() {
        adapter = new SpeakersAdapter(getActivity(), bookmarkController, null);
        // A tap hands the speaker itself to the details screen, and openItem reports its type and
        // id.
        adapter.setOnItemClickListener(item ->
                openItem(SpeakerDetailsFragment.newInstance(item), item.type, item.id));
        return adapter;
    }

    @Override
    protected void setItems(List<Speaker> items) {
        adapter.setItems(items);
    }

    @Override
    public void injectMembers(AppStageComponent component) {
        component.inject(this);
    }
}
