/*
 * Builds a screen for one feature: the arguments carry the feature's id and name, and the view
 * wraps a content layout in a swipe-to-refresh container. Once the view exists, the feature is
 * looked up by id in the application config and passed to the subclass's bindFeature.
 * Subscriptions are tied to the fragment or view lifetime through the base class, which creates
 * those holders only in its onCreate and onViewCreated, so each super call must come before any
 * subscription is added.
 */
package com.brivivel.android.app.fragments.base;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.brivivel.android.app.dagger.annotations.BriefcaseEventId;
import com.brivivel.android.app.fragments.TimeLineFragment;
import com.brivivel.android.app.model.config.AppStageConfig;
import com.brivivel.android.app.model.features.base.Feature;
import com.brivivel.android.app.providers.HoustonProvider;
import com.brivivel.android.app.ui.Source;
import com.brivivel.android.app.utils.AppStageInjectable;
import com.brivivel.android.app.widget.controller.BookmarkController;
import com.brivivel.confg1yg6x.R;

import javax.inject.Inject;

/**
 * Fragment that represents a screen created for a feature.
 * The actual screen contents are specified by abstract bindFeature method.
 */
public abstract class AbstractFeatureFragment<T extends Feature> extends SearchableFragment
                                                                 implements AppStageInjectable {
    @Inject
    protected HoustonProvider houstonProvider;

    @Inject
    @BriefcaseEventId
    protected String briefcaseEventId;

    protected TextView emptyTextView;
    protected TextView noContentTextView;

    @Inject
    protected BookmarkController bookmarkController;

    protected String featureId;

    protected View contentView;
    protected SwipeRefreshLayout swipeRefreshLayout;


    public static <T extends Feature, F extends AbstractFeatureFragment<T>>
    F create(T feature, Class<F> clz, Context context) {
        final Bundle args = new Bundle();
        // These keys are the ones that onCreate and getTitle read back, so they must stay in sync.
        args.putString("featureId", feature.id);
        args.putString("AbstractFeatureFragment.PARAM_TITLE", feature.name);

        return (F) instantiate(context, clz.getName(), args);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        // Must run first, because the base onCreate creates the holder that
        // addOnDestroySubscription adds to; the provider was already injected in the base
        // onAttach.
        super.onCreate(savedInstanceState);

        featureId = getArguments().getString("featureId");

        addOnDestroySubscription(houstonProvider.errors()
                .subscribe(throwable -> {
                    Log.e("feature fragment", "checking error handling", throwable);
                }));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final ViewGroup wrapperView = (ViewGroup) inflater.inflate(R.layout.fragment_abstract_feature, container, false);

        // The content is inflated without a parent and then added to the swipe layout, so the
        // refresh gesture wraps whatever layout getLayoutResId returns.
        contentView = inflater.inflate(getLayoutResId(), null);
        swipeRefreshLayout = (SwipeRefreshLayout) wrapperView.findViewById(R.id.swipe_layout);
        swipeRefreshLayout.addView(contentView);

        // The base onCreateView is skipped, so binding happens here against the wrapper, which
        // fills emptyTextView and noContentTextView.
        ButterKnife.bind(this, wrapperView);
        return wrapperView;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.list;
    }

    @Override
    public String getTitle(Context context) {
        return getArguments().getString("AbstractFeatureFragment.PARAM_TITLE");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        swipeRefreshLayout.setOnRefreshListener(() -> {
            Log.d("feature_fragment", "refreshing app");
            // Each pull adds another subscription that lives until the view is destroyed; the
            // spinner follows each emitted boolean.
            addOnDestroyViewSubscription(houstonProvider.refresh()
                    .subscribe(aBoolean -> swipeRefreshLayout.setRefreshing(aBoolean)));
        });

        swipeRefreshLayout.setColorSchemeResources(R.color.appearance_light_blue, R.color.appearance_green,
                R.color.appearance_yellow, R.color.appearance_red);

        // get config from houston, find feature by id there and check for its
        // data availability and bind it to the view
        addOnDestroyViewSubscription(houstonProvider.getApplicationConfig()
                .subscribe(config -> {
                    @SuppressWarnings("unchecked") final T feature = (T) config.data.getFeatureById(featureId);
                    // A null result means the id is no longer in the config, so the user is sent
                    // to the timeline and bindFeature is not called.
                    if (null == feature) {
                        // broken feature link, doing the redirect
                        final TimeLineFragment timeLineFragment = new TimeLineFragment();

                        getBaseActivity().switchContent(timeLineFragment, Source.FRAGMENT, true);
                        return;
                    }

                    bindFeature(feature, config);
                }));
    }

    /**
     * Binds the feature to the view.
     */
    protected abstract void bindFeature(T feature, AppStageConfig config);

    /**
     * Subscribes on the adapter events and calls observer notifier method immediately for overall
     * check.
     *
     * @param adapter the dataset oriented adapter
     * @return the observer that can be disposed later.
     */
    protected RecyclerView.AdapterDataObserver observeAdapter(RecyclerView.Adapter adapter) {
        // Only onChanged is overridden, so range notifications such as item inserts leave the
        // visibility unchanged.
        final RecyclerView.AdapterDataObserver observer = new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                final int itemCount = adapter.getItemCount();
                // emptyTextView is hidden in both branches; with 0 items noContentTextView shows,
                // and with 5 items it is hidden.
                if (0 == itemCount) {
                    emptyTextView.setVisibility(View.GONE);
                    noContentTextView.setVisibility(View.VISIBLE);
                } else {
                    emptyTextView.setVisibility(View.GONE);
                    noContentTextView.setVisibility(View.GONE);
                }
            }
        };

        // Runs once at creation so the views match the current count; the observer is not
        // registered with the adapter here.
        observer.onChanged();
        return observer;
    }
}
