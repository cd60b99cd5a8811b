package com.brivivel.android.app.fragments.guide;

import com.brivivel.android.app.adapters.FeaturesAdapter;
import com.brivivel.confg1yg6x.R;

/**
 * The guide app's home when the config's home type is "list": the features as rows.
 */
public class GuideDashboardListFragment extends GuideDashboardFragment {

    public static GuideDashboardListFragment newInstance() {
        return new GuideDashboardListFragment();
    }

    @Override
    protected FeaturesAdapter createAdapter() {
        return new FeaturesAdapter(getActivity());
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_guide_dashboard_list;
    }
}
