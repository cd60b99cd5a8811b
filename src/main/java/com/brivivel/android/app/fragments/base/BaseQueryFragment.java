package com.brivivel.android.app.fragments.base;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;

import com.brivivel.android.app.keen.KeenHelper;
import com.brivivel.android.app.widget.ProgressLayout;
import com.brivivel.confg1yg6x.R;

import rx.Subscription;

/**
 * Common fragment for queries
 */
public abstract class BaseQueryFragment extends BaseAppFragment {

    /**
     * Argument keys. Fill the bundle only through these constants so reads and writes agree.
     */
    public static final String PARAM_FEATURE_ID = "BaseQueryFragment.PARAM_FEATURE_ID";
    public static final String PARAM_ARG = "BaseQueryFragment.PARAM_ARG";
    public static final String PARAM_FEATURE_NAME = "BaseQueryFragment.PARAM_FEATURE_NAME";
    public static final String PARAM_ICON = "BaseQueryFragment.PARAM_ICON";

    public static final String PARAM_TYPE = "BaseQueryFragment.PARAM_TYPE";
    public static final String PARAM_ID = "BaseQueryFragment.PARAM_ID";

    public ListView listView;
    protected SwipeRefreshLayout swipeRefreshLayout;
    protected ProgressLayout progressLayout;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Relies on swipeRefreshLayout having been bound when the layout was inflated, before this
        // method runs.
        swipeRefreshLayout.setColorSchemeResources(
                R.color.appearance_light_blue, R.color.appearance_green,
                R.color.appearance_yellow, R.color.appearance_red);
    }

    /**
     * Keeps a subscription of the list's view; it ends when the view is destroyed.
     */
    protected void addSubscription(Subscription subscription) {
        addOnDestroyViewSubscription(subscription);
    }

    /**
     * Keeps a subscription until the fragment is destroyed.
     */
    protected void subscribe(Subscription subscription) {
        addOnDestroySubscription(subscription);
    }

    /**
     * Hook for subclasses, given the feature id when their page is selected; the default ignores it.
     */
    public void onQuerySelected(KeenHelper keen, String id) {
        // do nothing by default
    }

    @Override
    protected int getLayoutResId() {
        // This layout must contain list, swipe_layout and progress_layout, all of which the binder
        // requires.
        return R.layout.fragment_query;
    }
}
