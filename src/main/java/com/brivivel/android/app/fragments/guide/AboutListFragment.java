/*
 * Lists an About feature's sections through AboutAdapter. GuideListFragment calls createAdapter
 * once while it builds the view, and later calls setItems with each sorted list.
 */
package com.brivivel.android.app.fragments.guide;

import android.support.v7.widget.RecyclerView;

import com.brivivel.android.app.adapters.guide.AboutAdapter;
import com.brivivel.android.app.dagger.components.AppStageComponent;
import com.brivivel.android.app.model.features.guide.list.AboutFeature;
import com.brivivel.android.app.model.features.items.AboutSection;

import java.util.List;

/**
 * The sections of an About feature; a tap opens the section's text.
 */
public class AboutListFragment extends GuideListFragment<AboutSection, AboutFeature> {

    private AboutAdapter adapter;

    @Override
    protected RecyclerView.Adapter createAdapter() {
        adapter = new AboutAdapter();
        // The detail screen gets this list's own title as its feature name, plus the section's
        // title and HTML. openItem reports the section's type and id before it switches screens.
        adapter.setOnItemClickListener(section -> openItem(
                AboutDetailsFragment.newInstance(getTitle(getActivity()), section.title, section.content),
                section.type, section.id));
        return adapter;
    }

    @Override
    protected void setItems(List<AboutSection> items) {
        adapter.setItems(items);
    }

    @Override
    public void injectMembers(AppStageComponent component) {
        component.inject(this);
    }
}
