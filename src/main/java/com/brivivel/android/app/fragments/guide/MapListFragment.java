/*
 * Shows the places of one map feature in a pull-to-refresh list. The feature is found in the
 * application config by the featureId argument. onCreate builds the adapter and an observer that
 * shows or hides the empty-state view. onViewCreated sets up the views and subscribes to the
 * config; each emission either clears the list, shows the places in their stored order, or groups
 * and sorts them. A swipe refreshes the config, and a tap reports the place to the analytics
 * helper and opens its detail screen. The injected bookmarkController must already be set when
 * onCreate runs, because the adapter receives it there.
 */
package com.brivivel.android.app.fragments.guide;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;

import com.brivivel.android.app.adapters.guide.PlacesAdapter;
import com.brivivel.android.app.dagger.components.AppStageComponent;
import com.brivivel.android.app.fragments.base.BaseAppFragment;
import com.brivivel.android.app.keen.KeenHelper;
import com.brivivel.android.app.model.features.guide.MapFeature;
import com.brivivel.android.app.model.features.items.Place;
import com.brivivel.android.app.utils.AppStageInjectable;
import com.brivivel.android.app.utils.Utils;
import com.brivivel.android.app.widget.controller.BookmarkController;
import com.brivivel.android.app.widget.decorators.TwoWayDividerDecoration;
import com.brivivel.confg1yg6x.R;
import com.hannesdorfmann.fragmentargs.annotation.Arg;
import com.hannesdorfmann.fragmentargs.annotation.FragmentWithArgs;

import java.util.Collections;
import java.util.List;

import javax.inject.Inject;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;

@FragmentWithArgs
public class MapListFragment extends BaseAppFragment
        implements SwipeRefreshLayout.OnRefreshListener, AppStageInjectable{

    @Inject
    KeenHelper keenHelper;
    PlacesAdapter mPlacesAdapter;
    @Inject
    BookmarkController bookmarkController;
    /**
     * These three view fields are filled and cleared by the view binder, so they are only valid
     * between binding and unbinding.
     */
    protected RecyclerView recyclerView;
    protected SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Filled from the fragment arguments and used to look up the MapFeature in the config.
     */
    @Arg
    String featureId;
    protected View noContentView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPlacesAdapter = new PlacesAdapter(getActivity(), bookmarkController);
        mPlacesAdapter.setOnItemClickListener(this::onPlaceClick);
        // setupEmptyState reads noContentView, so adapter notifications must only arrive while the
        // view is bound. Items are set only from the subscription in onViewCreated, which
        // satisfies this. Item-range change notifications are not overridden, so they do not
        // re-evaluate the empty state.
        mPlacesAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver(){
            @Override
            public void onChanged() {
                setupEmptyState();
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                setupEmptyState();
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                setupEmptyState();
            }

            // Example: an empty adapter makes noContentView VISIBLE, and any items make it GONE,
            // so it no longer takes up layout space.
            private void setupEmptyState() {
                boolean isEmpty = mPlacesAdapter.isEmpty();
                noContentView.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
            }
        });
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_map_list;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setColorSchemeResources(R.color.appearance_light_blue,
                R.color.appearance_green,
                R.color.appearance_yellow,
                R.color.appearance_red);

        bookmarkController.updateBookmarks();

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.addItemDecoration(
                new TwoWayDividerDecoration(
                        getResources().getDrawable(R.drawable.divider_guide_section_header),
                        getResources().getDrawable(R.drawable.divider_guide_list), 1));

        recyclerView.setBackgroundColor(Color.WHITE);

        recyclerView.setAdapter(mPlacesAdapter);

        // Throwing inside map turns a missing feature id into an error on this stream, so no
        // MapFeature is delivered for it.
        Observable<MapFeature> mapFeatureObservable = getBaseActivity()
                .getHoustonProvider()
                .getApplicationConfig()
                .map(appStageConfig -> {
                    MapFeature mapFeature = (MapFeature) appStageConfig.data.getFeatureById(featureId);
                    if (mapFeature == null) {
                        throw new IllegalStateException("Feature not found");
                    }
                    return mapFeature;
                });

        // combineLatest subscribes to each source on its own, so the config observable is
        // subscribed twice. Each pair holds the latest places and the latest feature.
        final Observable<List<Place>> placesObservable = mapFeatureObservable
                .map(mapFeature -> mapFeature.places);


        addOnDestroyViewSubscription(
        Observable.combineLatest(placesObservable,
                         mapFeatureObservable,
                         Pair::create)
                .subscribe(mapPlaceSectionPair -> {
                    final List<Place> places = mapPlaceSectionPair.first;
                    final MapFeature mapFeature = mapPlaceSectionPair.second;

                    // An empty list clears the adapter. A sorting value that is null, empty or
                    // "manual" keeps the places in config order. Any other value groups the
                    // places.
                    if(places.size() == 0) {
                        mPlacesAdapter.setItems(Collections.emptyList());
                    } else if (TextUtils.isEmpty(mapFeature.sorting) || mapFeature.sorting.equals("manual")) {
                        mPlacesAdapter.setItems(places);
                    } else {
                        // Example: places A and C in group X, and B in group Y, become the pairs
                        // (X,[A,C]) and (Y,[B]). These pairs are ordered by GROUPS_SORT_FUNC on
                        // their keys. toSortedList emits one list, so setPlacesGroups runs once,
                        // synchronously, on the subscriber's thread.
                        Observable.from(Utils.emptyIfNull(places))
                                .groupBy(place -> place.getPlaceGroup(getBaseActivity()))
                                .flatMap(section ->
                                        section.toList()
                                                .map(placesList -> Pair.create(section.getKey(), placesList)))
                                .toSortedList((firstGroup, secondGroup) ->
                                        MapFeature.GROUPS_SORT_FUNC.call(firstGroup.first, secondGroup.first))
                                .toBlocking()
                                .forEach(mapPlaceGroups -> {
                                    mPlacesAdapter.setPlacesGroups(mapPlaceGroups);
                                });
                    }
                }));
    }

    @Override
    public void onRefresh() {
        // Each boolean from refresh drives the spinner. observeOn moves these calls to the main
        // thread, because setRefreshing touches the view.
        addOnDestroyViewSubscription(getBaseActivity().getHoustonProvider().refresh()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(swipeRefreshLayout::setRefreshing));
    }

    /**
     * Reports the tap before replacing the current content with the place's detail fragment.
     */
    final void onPlaceClick(Place placeToShow) {
        keenHelper.reportObjectDetails(placeToShow.featureId, placeToShow.type, placeToShow.id, placeToShow.featureId, "feature");

        getBaseActivity().switchContent(PlaceFragment.newInstance(placeToShow));
    }

    @Override
    public void injectMembers(AppStageComponent appStageComponent) {
        appStageComponent.inject(this);
    }
}
