/*
 * Shows one feature's items that the user has bookmarked and not hidden, with pull-to-refresh only
 * in social apps. onCreate resolves the feature class from its name argument and injects
 * dependencies; onViewCreated needs both, so that order is required. onViewCreated combines a
 * feature stream with a stream of visible bookmark ids, and each pair goes through fillContent to
 * getAdapterFor, which filters the feature's bookmarkable items and picks an adapter by feature
 * type. A refresh gesture pushes into the updates subject, which starts a briefcase sync and stops
 * the spinner when the sync reports back. Clicking an item reports it through keenHelper and opens
 * its details in a modal activity.
 */
package com.brivivel.android.app.fragments.bookmarks;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Pair;
import android.view.View;

import com.brivivel.android.app.BrivivelApplication;
import com.brivivel.android.app.activities.ModalEventActivity;
import com.brivivel.android.app.adapters.AttendeeAdapter;
import com.brivivel.android.app.adapters.guide.ExhibitorsAdapter;
import com.brivivel.android.app.adapters.guide.PlacesAdapter;
import com.brivivel.android.app.adapters.guide.SpeakersAdapter;
import com.brivivel.android.app.adapters.guide.SponsorsAdapter;
import com.brivivel.android.app.adapters.guide.schedule.PersonalScheduleAdapter;
import com.brivivel.android.app.dagger.annotations.BriefcaseEventId;
import com.brivivel.android.app.data.GuideItem;
import com.brivivel.android.app.data.Identifiable;
import com.brivivel.android.app.fragments.base.BaseAppFragment;
import com.brivivel.android.app.keen.KeenHelper;
import com.brivivel.android.app.model.attendee.Attendee;
import com.brivivel.android.app.model.briefcase.BookmarkableBriefcase;
import com.brivivel.android.app.model.features.BookmarkableFeature;
import com.brivivel.android.app.model.features.base.Feature;
import com.brivivel.android.app.model.features.fake.FakeAttnedeeFeature;
import com.brivivel.android.app.model.features.guide.MapFeature;
import com.brivivel.android.app.model.features.guide.ScheduleFeature;
import com.brivivel.android.app.model.features.guide.list.ExhibitorsFeature;
import com.brivivel.android.app.model.features.guide.list.SpeakersFeature;
import com.brivivel.android.app.model.features.guide.list.SponsorsFeature;
import com.brivivel.android.app.model.features.items.Exhibitor;
import com.brivivel.android.app.model.features.items.Place;
import com.brivivel.android.app.model.features.items.Session;
import com.brivivel.android.app.model.features.items.Speaker;
import com.brivivel.android.app.model.features.items.Sponsor;
import com.brivivel.android.app.persistance.BriefcaseHelper;
import com.brivivel.android.app.providers.HoustonProvider;
import com.brivivel.android.app.providers.ReactiveDataFacade;
import com.brivivel.android.app.utils.AppMetadataHelper;
import com.brivivel.android.app.utils.Utils;
import com.brivivel.android.app.utils.rx.RxUtils;
import com.brivivel.android.app.widget.controller.BookmarkController;
import com.brivivel.android.app.widget.controller.SessionReminderController;
import com.brivivel.android.app.widget.decorators.BottomItemDividerDecoration;
import com.brivivel.confg1yg6x.R;
import com.hannesdorfmann.fragmentargs.annotation.Arg;
import com.hannesdorfmann.fragmentargs.annotation.FragmentWithArgs;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.inject.Inject;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.subjects.PublishSubject;

import timber.log.Timber;

@FragmentWithArgs
public class FeatureBookmarksFragment extends BaseAppFragment {

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_bookmarks;
    }

    /**
     * Set by the view binder's bind and nulled by its unbind, so these are usable only while the
     * view exists.
     */
    RecyclerView recyclerView;
    View emptyView;
    SwipeRefreshLayout swipeRefreshLayout;

    @Inject
    KeenHelper keenHelper;
    @Inject
    HoustonProvider houstonProvider;
    @Inject
    ReactiveDataFacade dataFacade;
    @Inject
    AppMetadataHelper metadataHelper;
    @Inject
    BriefcaseHelper briefcaseHelper;
    @Inject
    BookmarkController bookmarkController;
    @Inject
    SessionReminderController sessionReminderController;
    @BriefcaseEventId
    @Inject
    String briefcaseEventId;

    /**
     * Filled from the fragment arguments; eventId and appStageId also pick the component that
     * injects this fragment and are passed on to the detail activity.
     */
    @Arg
    String eventId;
    @Arg
    String appStageId;

    /**
     * Emits once per refresh gesture; the sync subscription in onViewCreated turns each emission
     * into a briefcase sync, and emissions while nothing subscribes are dropped.
     */
    private PublishSubject<Void> updates = PublishSubject.create();

    @Arg
    String featureId;
    /**
     * Fully qualified class name, turned into featureClass in onCreate.
     */
    @Arg
    String featureClassName;
    /**
     * Set in onCreate and read in onViewCreated to choose where the feature comes from.
     */
    Class<? extends Feature> featureClass;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            // A class name that cannot be loaded makes fragment creation fail with an unchecked
            // exception that wraps the cause.
            featureClass = (Class<? extends Feature>) Class.forName(featureClassName);
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }

        // Runs after the feature class is resolved and before any view setup, so every @Inject
        // field is ready by onViewCreated.
        BrivivelApplication
                .getApp(getActivity())
                .getOrCreateAppStageComponent(appStageId, eventId)
                .inject(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        final Drawable mDivider = getResources().getDrawable(R.drawable.divider_light);
        recyclerView.addItemDecoration(new BottomItemDividerDecoration(mDivider));
        // Refresh stays off until a non-null profile arrives in the subscription below, even in a
        // social app.
        swipeRefreshLayout.setEnabled(false);

        addOnDestroyViewSubscription(dataFacade
                .getProfileUpdates()
                .filter(RxUtils.notNull)
                // Only a social app sets the refresh listener below, so only there is it turned on.
                .filter(profile -> metadataHelper.isSocial())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(profile -> swipeRefreshLayout.setEnabled(true)));

        // Without this listener the updates subject never emits, so in a non-social app the sync
        // subscription below stays idle.
        if (metadataHelper.isSocial()) {
            swipeRefreshLayout.setOnRefreshListener(() -> updates.onNext(null));
            swipeRefreshLayout.setColorSchemeResources(R.color.appearance_light_blue,
                    R.color.appearance_green,
                    R.color.appearance_yellow,
                    R.color.appearance_red);
        } else {
            swipeRefreshLayout.setEnabled(false);
        }

        // ids of the bookmarks that are not hidden
        Observable<Set<String>> bookmarksObservable = briefcaseHelper
                .getBriefcaseObservable()
                .switchMap(briefcases -> Observable
                        .from(briefcases)
                        .ofType(BookmarkableBriefcase.class)
                        .filter(briefcase -> briefcase.hidden != null && !briefcase.hidden.status)
                        .map(briefcase -> briefcase.getItemId())
                        .toList()
                        .map(HashSet::new));

        Observable<? extends Feature> featureObservable;

        // The attendee pseudo-feature is rebuilt from each attendee update; any other class is
        // looked up by featureId in each application config emission, so a new config also redraws
        // the list.
        if (featureClass.equals(FakeAttnedeeFeature.class)) {
            featureObservable = dataFacade
                    .getAttendeeAllUpdates()
                    .map(attendees -> new FakeAttnedeeFeature(attendees, getActivity()));
        } else {
            featureObservable = houstonProvider
                    .getApplicationConfig()
                    .map(config -> config.data.getFeatureById(featureId));
        }

        // Each new feature or bookmark set redraws the list with the latest value of the other.
        addOnDestroyViewSubscription(Observable
                .combineLatest(featureObservable, bookmarksObservable, Pair::new)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(pair -> fillContent(pair.first, pair.second)));

        // switchMap drops a sync that is still running when a new refresh arrives; materialize
        // turns success and failure into plain notifications, so an error does not end this
        // subscription and later refreshes still work.
        addOnDestroyViewSubscription(
                updates
                        .switchMap(o -> briefcaseHelper.sync().materialize())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(ne -> {
                            // Runs for every notification, including the completion that follows a
                            // successful result, so the spinner always stops.
                            swipeRefreshLayout.setRefreshing(false);
                            if (ne.isOnNext()) {
                                Timber.d("breifcases synced");
                            } else if (ne.isOnError()) {
                                Utils.userError(getActivity(),
                                        ne.getThrowable(),
                                        getString(R.string.can_not_update_bookmarks),
                                        "Briefcases sync error");
                            }
                        }));
    }

    /**
     * The cast to T is unchecked. Example: a sponsors feature with 5 sponsors, 2 of them
     * bookmarked, yields an adapter with 2 items and the list is shown; with none bookmarked, or a
     * feature type that gets no adapter, the empty view is shown instead.
     */
    private <T extends Feature & BookmarkableFeature> void fillContent(Feature feature,
                                                                       Set<String> selectedIds) {
        RecyclerView.Adapter adapter = getAdapterFor((T) feature, selectedIds);

        recyclerView.setAdapter(adapter);

        if (adapter == null || adapter.getItemCount() == 0) {
            emptyView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Callers pass the feature's name as parentFeatureId. Nothing opens when Utils returns no
     * fragment; otherwise GuideItems are reported through their accessors and Places through their
     * fields, both with source "bookmarks", and any other item opens without a report.
     */
    private void handleItemClick(String parentFeatureId, Object item) {
        BaseAppFragment fragment = Utils.getItemDetailsFragment(parentFeatureId, item);
        if (fragment != null) {
            if (item instanceof GuideItem) {
                GuideItem guideItem = (GuideItem) item;
                keenHelper.reportObjectDetails(guideItem.getFeatureId(),
                        guideItem.getType(),
                        guideItem.getId(),
                        null,
                        "bookmarks");
            } else if (item instanceof Place) {
                Place place = (Place) item;
                keenHelper.reportObjectDetails(place.featureId, place.type, place.id, null,
                        "bookmarks");
            }
            startActivity(ModalEventActivity.intent(getActivity(),
                    appStageId,
                    eventId,
                    fragment));
        }
    }

    /**
     * The filter handed to RxUtils.traverse keeps items whose id is in selectedIds; for items with
     * ids a, b, c and selectedIds {b, x} only b remains. The first matching instanceof branch then
     * builds the adapter, and each branch wires clicks to handleItemClick with the feature's name.
     */
    private <T extends Feature & BookmarkableFeature> RecyclerView.Adapter getAdapterFor(T feature,
                                                                                         Set<String> selectedIds) {
        // keep only the bookmarked items
        List<? extends Identifiable> items = RxUtils.traverse(feature.getBookmarkableItems(),
                itemsObservable -> itemsObservable.filter(item -> selectedIds.contains(((Identifiable) item).getId())));
        RecyclerView.Adapter bookmarksRecyclerViewAdapter = null;


        if (feature instanceof SponsorsFeature) {
            SponsorsAdapter adapter = new SponsorsAdapter(getBaseActivity(),
                    bookmarkController,
                    (List<Sponsor>) items);
            adapter.setOnItemClickListener(item -> handleItemClick(feature.name, item));
            bookmarksRecyclerViewAdapter = adapter;
        } else if (feature instanceof SpeakersFeature) {
            SpeakersAdapter adapter = new SpeakersAdapter(getBaseActivity(),
                    bookmarkController,
                    (List<Speaker>) items);
            adapter.setOnItemClickListener(item -> handleItemClick(feature.name, item));
            bookmarksRecyclerViewAdapter = adapter;
        } else if (feature instanceof ExhibitorsFeature) {
            ExhibitorsAdapter adapter = new ExhibitorsAdapter(getBaseActivity(), bookmarkController,
                    (List<Exhibitor>) items);
            adapter.setOnItemClickListener(item -> handleItemClick(feature.name, item));
            bookmarksRecyclerViewAdapter = adapter;
        } else if (feature instanceof ScheduleFeature) {
            // Sorts the filtered list in place by session time before the adapter receives it.
            Collections.sort((List<Session>) items, ScheduleFeature.SESSION_TIME_SORT_COMPARATOR);
            PersonalScheduleAdapter adapter = new PersonalScheduleAdapter(getActivity(),
                    sessionReminderController);
            // The click position is ignored; only the session is used.
            adapter.setSessionClickListener((item, pos) -> handleItemClick(feature.name, item));
            adapter.setItems((List<Session>) items);

            bookmarksRecyclerViewAdapter = adapter;
        } else if (feature instanceof MapFeature) {
            PlacesAdapter adapter = new PlacesAdapter(getActivity(), bookmarkController,
                    (List<Place>) items);
            adapter.setOnItemClickListener(item -> handleItemClick(feature.name, item));
            bookmarksRecyclerViewAdapter = adapter;
        } else if (feature instanceof FakeAttnedeeFeature) {
            // This adapter takes its items through setItems rather than its constructor.
            AttendeeAdapter adapter = new AttendeeAdapter(getActivity(), bookmarkController);
            adapter.setItems((List<Attendee>) items);
            adapter.setOnItemClickListener(item -> handleItemClick(feature.name, item));
            bookmarksRecyclerViewAdapter = adapter;
        }
        // Stays null when no branch matches, and fillContent then shows the empty view.
        return bookmarksRecyclerViewAdapter;
    }

    @Override
    public String getTitle(Context context) {
        // Every feature shows the same bookmarks title.
        return context.getString(R.string.bookmarks);
    }
}
