/*
 * Shows the user's bookmarks grouped by event. The briefcase stream is turned into a map from
 * event id to bookmarked item ids. Each event's features are then loaded through that event's own
 * component, and the bookmarked items are counted per feature. The resulting BookmarksEvent list
 * is sorted and given to BookmarksAdapter. In single mode the adapter shows only the first event's
 * groups. A swipe pushes into the updates subject, which starts a briefcase sync, and every
 * subscription is tied to the view's lifetime. Both appId and "s_" + appId stand for the app
 * itself rather than an event.
 */
package com.brivivel.android.app.fragments.bookmarks;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;

import com.brivivel.android.app.BaseBrivivelApplication;
import com.brivivel.android.app.adapters.bookmarks.BookmarksAdapter;
import com.brivivel.android.app.adapters.bookmarks.BookmarksEvent;
import com.brivivel.android.app.adapters.bookmarks.BookmarksItemGroup;
import com.brivivel.android.app.dagger.annotations.AppId;
import com.brivivel.android.app.dagger.annotations.IsSingle;
import com.brivivel.android.app.dagger.components.AppStageComponent;
import com.brivivel.android.app.data.Identifiable;
import com.brivivel.android.app.fragments.base.BaseAppFragment;
import com.brivivel.android.app.model.briefcase.BookmarkableBriefcase;
import com.brivivel.android.app.model.config.AppConfigDetails;
import com.brivivel.android.app.model.config.ConfigDetails;
import com.brivivel.android.app.model.config.EventConfigDetails;
import com.brivivel.android.app.model.events.EventCard;
import com.brivivel.android.app.model.features.BookmarkableFeature;
import com.brivivel.android.app.model.features.base.Feature;
import com.brivivel.android.app.model.features.fake.FakeAttnedeeFeature;
import com.brivivel.android.app.model.features.guide.MapFeature;
import com.brivivel.android.app.model.features.guide.ScheduleFeature;
import com.brivivel.android.app.model.features.guide.list.AboutFeature;
import com.brivivel.android.app.model.features.guide.list.CompaniesFeature;
import com.brivivel.android.app.model.features.guide.list.ExhibitorsFeature;
import com.brivivel.android.app.model.features.guide.list.SpeakersFeature;
import com.brivivel.android.app.model.features.guide.list.SponsorsFeature;
import com.brivivel.android.app.model.features.guide.list.StaffFeature;
import com.brivivel.android.app.model.features.guide.page.NewsFeature;
import com.brivivel.android.app.persistance.BriefcaseHelper;
import com.brivivel.android.app.providers.HoustonProvider;
import com.brivivel.android.app.providers.ReactiveDataFacade;
import com.brivivel.android.app.utils.AppMetadataHelper;
import com.brivivel.android.app.utils.AppStageInjectable;
import com.brivivel.android.app.utils.Utils;
import com.brivivel.android.app.utils.rx.OperatorToObservableSet;
import com.brivivel.android.app.utils.rx.RxUtils;
import com.brivivel.confg1yg6x.R;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.inject.Inject;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func2;
import rx.schedulers.Schedulers;
import rx.subjects.PublishSubject;
import rx.subscriptions.Subscriptions;

import timber.log.Timber;

public class BookmarkByEventFragment extends BaseAppFragment implements AppStageInjectable {

    SwipeRefreshLayout swipeRefreshLayout;

    RecyclerView recyclerView;

    View emptyView;

    @Inject
    @AppId
    String appId;
    @Inject @IsSingle
    boolean isSingle;

    @Inject
    AppMetadataHelper appMetadataHelper;
    @Inject
    Context context;
    @Inject
    ReactiveDataFacade reactiveDataFacade;

    BookmarksAdapter mBookmarksAdapter;


    /**
     * Each value pushed here by a swipe starts one briefcase sync. Because the sync is reached
     * through switchMap, a new swipe drops a sync that is still running.
     */
    private PublishSubject<Object> updates = PublishSubject.create();

    /**
     * The position in this list sets the display order of feature groups inside one event.
     */
    final List<Class<? extends Feature>> featureClasses = Arrays.asList(
            FakeAttnedeeFeature.class,
            ScheduleFeature.class,
            SpeakersFeature.class,
            SponsorsFeature.class,
            StaffFeature.class,
            CompaniesFeature.class,
            ExhibitorsFeature.class,
            AboutFeature.class,
            MapFeature.class,
            NewsFeature.class
    );

    /**
     * A group's sort key is its class's index in featureClasses. For example, ScheduleFeature gets
     * 1 and NewsFeature gets 9. An unlisted class gets Integer.MAX_VALUE, so it sorts after every
     * listed one.
     */
    Func2<BookmarksItemGroup, BookmarksItemGroup, Integer> groupComparator =
            Utils.compareFuncBy((BookmarksItemGroup group) -> {
                int idx = featureClasses.indexOf(group.featureClazz);
                return idx == -1 ? Integer.MAX_VALUE : idx;
            });


    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_briefcase_events;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The adapter is created here rather than in onViewCreated, so it survives view recreation
        // and keeps its data.
        mBookmarksAdapter = new BookmarksAdapter(context, appMetadataHelper.getApplicationIcon());
        mBookmarksAdapter.setBookmarksClickListener((group) -> {
            String eventId = group.eventId;
            // Both forms of the app's own id mean app-level bookmarks, so the feature bookmarks
            // fragment receives a null event id for them.
            if (appId.equals(eventId) || ("s_" + appId).equals(eventId)) {
                eventId = null;
            }
            getBaseActivity().switchContent(
                    FeatureBookmarksFragmentBuilder.newFeatureBookmarksFragment(
                            appId, eventId, group.featureClazz.getName(),group.featureId));
        });
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Pull-to-refresh stays off until the profile stream emits a non-null profile.
        swipeRefreshLayout.setEnabled(false);
        addOnDestroyViewSubscription(reactiveDataFacade.getProfileUpdates()
                .filter(RxUtils.notNull)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(profile -> {
                    swipeRefreshLayout.setEnabled(true);
                }));

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The adapter outlives the view, so it is only set again when the recycler view does not
        // already hold it.
        if (recyclerView.getAdapter() != mBookmarksAdapter) {
            recyclerView.setAdapter(mBookmarksAdapter);
        }
        // A spacer is added below a group only when the next item is also a group whose eventId
        // differs. The last item and non-group items never get one.
        recyclerView.addItemDecoration(new ListSpacingDecorator(getActivity()) {
            @Override
            protected boolean needVerticalSpacer(RecyclerView parent, View view) {
                int position = parent.getChildLayoutPosition(view);
                // The layout position is used directly as an index into the adapter's current
                // list.
                Object item = mBookmarksAdapter.getCurrentList().get(position);
                if (item instanceof BookmarksItemGroup) {
                    BookmarksItemGroup currentGroup = (BookmarksItemGroup) item;
                    if (position != mBookmarksAdapter.getCurrentList().size() - 1) {
                        Object nextItem = mBookmarksAdapter.getCurrentList().get(position + 1);
                        if (nextItem instanceof BookmarksItemGroup) {
                            BookmarksItemGroup nextGroup = (BookmarksItemGroup) nextItem;
                            if (!currentGroup.eventId.equals(nextGroup.eventId)) {
                                return true;
                            }
                        }
                    }
                }
                return false;
            }
        });

        // Only onChanged is handled, so the empty view is updated to match the item count after
        // each full data change.
        final RecyclerView.AdapterDataObserver observer = new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                emptyView.setVisibility(mBookmarksAdapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
            }
        };
        mBookmarksAdapter.registerAdapterDataObserver(observer);
        // The adapter lives longer than the view, so the observer is removed on view destruction.
        // Otherwise the observer would keep pointing at the old empty view.
        addOnDestroyViewSubscription(Subscriptions.create(() ->
                mBookmarksAdapter.unregisterAdapterDataObserver(observer)));

        // configure refresh layout
        swipeRefreshLayout.setOnRefreshListener(() -> updates.onNext(null));
        swipeRefreshLayout.setColorSchemeResources(R.color.appearance_light_blue,
                R.color.appearance_green, R.color.appearance_yellow,  R.color.appearance_red);

        final BriefcaseHelper briefcaseHelper = getBaseActivity().getBriefcaseHelper();

        // switchMap drops the event-list build for an older bookmark map as soon as a newer map
        // arrives.
        addOnDestroyViewSubscription(splitBookmarksByEvent(briefcaseHelper, appId, isSingle)
                .switchMap(this::buildBookmarksEventList)
                .doOnNext(list -> {
                    // Collections.sort is stable, so the order from the name sort survives the
                    // second sort, which only moves app entries to the front. For example, events
                    // named B and A plus an app entry named Z end up as Z, A, B.
                    Collections.sort(list, Utils.compareBy(event -> event.name));
                    Collections.sort(list, Utils.compareBy(event -> event.eventId.equals(appId) || event.eventId.equals("s_" + appId) ? 0 : 1));
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(list -> {
                    // In single mode only the first entry's groups are shown, and after sorting
                    // that is the app entry whenever one exists.
                    if (isSingle){
                        if (list.size() > 0){
                            mBookmarksAdapter.setItemGroups(list.get(0).items);
                        } else {
                            mBookmarksAdapter.setItemGroups(Collections.<BookmarksItemGroup>emptyList());
                        }

                    } else {
                        mBookmarksAdapter.setBookmarkEvents(list);
                    }
                    Timber.d("events are %s", list.toString());
                }));

        addOnDestroyViewSubscription(updates
                .switchMap((val) -> briefcaseHelper.sync().materialize())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(notification -> {
                    // The spinner is stopped on every notification, including completion, so it
                    // never stays on after a sync ends.
                    swipeRefreshLayout.setRefreshing(false);
                    if (notification.isOnNext()) {
                        Timber.d("breifcases synced");
                    } else if (notification.isOnError()) {
                        Utils.userError(getActivity(), notification.getThrowable(),
                                getString(R.string.can_not_update_bookmarks),
                                "Briefcases sync error");
                    }
                }));
    }

    /**
     * Each list of briefcases is rebuilt into a map from event id to bookmarked item ids.
     * Non-bookmarkable and hidden briefcases are dropped. In single mode the app's own id becomes
     * "s_" + appId. Example: with isSingle set, items a and b under event E1 plus item x under
     * appId give {E1: {a, b}, "s_" + appId: {x}}.
     */
    private static Observable<Map<String, Set<String>>> splitBookmarksByEvent(
            BriefcaseHelper briefcaseHelper, String appId, boolean isSingle) {
        return briefcaseHelper
                .getBriefcaseObservable()

                .switchMap(briefcases -> {
                    return Observable
                            .from(briefcases)
                            // take only visible bookmarks
                            .ofType(BookmarkableBriefcase.class)
                            .filter(briefcase -> !briefcase.isBriefcaseHidden())

                            // split by events
                            .groupBy(briefcase -> {
                                String event = briefcase.getEvent();
                                if (isSingle && appId.equals(event)){
                                    return "s_" + appId;
                                }
                                return event;
                            })
                            .flatMap(groupObs -> {
                                // Each groupBy subgroup is collected into a set and paired with
                                // its key. The pairs are then folded into a map, and groupBy keys
                                // are distinct, so no entry is overwritten.
                                final String groupKey = groupObs.getKey();
                                Observable<Set<String>> idSet = groupObs
                                        // take bookmarkable ids
                                        .map(briefcase -> briefcase.getItemId())
                                        // collect by set
                                        .lift(OperatorToObservableSet.<String>instance());
                                Timber.d("set bookmarks id collected");
                                return idSet.map(set -> Pair.create(groupKey, set));
                            })
                            // combine to map
                            .toMap(pair -> pair.first, pair -> pair.second);
                });
    }

    /**
     * For every event id in the map, bookmarked items are counted per feature of that event, and
     * the event becomes one BookmarksEvent. Events whose group lists are all empty are left out.
     * toList emits only after every event's stream completes.
     */
    private Observable<List<BookmarksEvent>> buildBookmarksEventList(Map<String,Set<String>> bookmarksByEvent) {
        return Observable
                .from(bookmarksByEvent.keySet())
                .flatMap(eventId -> {

                    // Each event reads its config and attendees through its own component, so
                    // features from different events are counted separately.
                    AppStageComponent component = getComponentForEvent(eventId);
                    HoustonProvider provider = component.getHoustonProvider();
                    ReactiveDataFacade facade = component.getReactiveDataFacade();
                    Set<String> bookedKeys = bookmarksByEvent.get(eventId);

                    Observable<List<BookmarksItemGroup>> observable =  getEventFeatures(provider, facade)
                            .switchMap(features -> features
                                    .flatMap(f -> {
                                        final Feature feature = (Feature) f;
                                        return Observable
                                                .from((List<Identifiable>) Utils.emptyIfNull(f.getBookmarkableItems()))
                                                .filter(item -> bookedKeys.contains(item.getId()))
                                                .count()
                                                .map(r -> (r == 0) ? null
                                                        : new BookmarksItemGroup(r,
                                                                feature.id,
                                                                feature.name,
                                                                f.getClass(),
                                                                eventId));
                                    })
                                    .filter(RxUtils.notNull)
                                    .toSortedList(groupComparator));
                    Timber.d("returning obs");
                    return observable
                            .doOnNext(list -> Timber.d("group emited"))
                            // The saved and the pulled config each give a list; the event is
                            // shown once, from the last list that has groups.
                            .filter(list -> !list.isEmpty())
                            .takeLast(1)
                            .flatMap(list -> getBookmarksEvent(eventId, provider, list));
                })
                .toList();
    }

    /**
     * Builds the header for one event. App configs use the appearance label, falling back to the
     * application name, and the APP_ICON marker. Event configs use the card name and icon URL.
     */
    private Observable<BookmarksEvent> getBookmarksEvent(String eventId, HoustonProvider provider,
                                                         List<BookmarksItemGroup> list) {
        // Uses the saved config when there is one and otherwise falls back to pullAndCache. Either
        // way, the config supplies the event's title and icon.
        Timber.d("before checking houston");
        return provider
                .getSavedConfigObservable()
                .subscribeOn(Schedulers.io())
                .doOnNext(config -> Timber.d("config emited"))
                .flatMap(config -> {
                    // An empty saved config is replaced by a pulled one, so a header can still be
                    // built on first use.
                    if (config == null) return provider.pullAndCache();
                    else return Observable.just(config);
                })
                .doOnNext(config -> Timber.d("group emited2"))
                .map(config -> {
                    BookmarksEvent event;
                    ConfigDetails data = config.data;
                    if (data instanceof AppConfigDetails) {
                        String appLabel = ((AppConfigDetails) data).appearance.label;
                        String title = TextUtils.isEmpty(appLabel) ?
                                appMetadataHelper.getApplicationName() : appLabel;
                        event = new BookmarksEvent(title, eventId,
                                BookmarksEvent.APP_ICON, list);
                    } else {
                        // Any config that is not an app config is read as an event config here.
                        // The icon URL goes through nullSafe so that a missing icon does not stop
                        // the header.
                        EventCard card = ((EventConfigDetails) data).card;
                        Timber.d("returning bookmark event");
                        event = new BookmarksEvent(card.name, eventId,
                                Utils.nullSafe(() -> card.icon.getURL()), list);
                    }
                    return event;
                })
                .onErrorResumeNext(throwable -> {
                    Timber.e(throwable, "error while loading event data");
                    return Observable.empty();
                });
    }

    /**
     * Each time a config arrives, whether the non-null saved one or the pulled one, this emits a
     * fresh stream. That stream holds the attendee pseudo-feature first, followed by the config's
     * bookmarkable features. The attendee list is read only once through first(), and
     * combineLatest emits nothing until both sources have emitted.
     */
    private Observable<Observable<BookmarkableFeature>> getEventFeatures(
            HoustonProvider provider, ReactiveDataFacade facade) {
        return Observable.combineLatest(
                facade
                        .getAttendeeAllUpdates()
                        .first()
                        .map(attendeeList -> new FakeAttnedeeFeature(attendeeList, context)),
                Observable.merge(provider.getSavedConfigObservable().filter(RxUtils.notNull), provider.pullAndCache())
                        .map(config -> Observable
                                .from(config.data.features)
                                .ofType(BookmarkableFeature.class)),
                (attendeeFeature, features) -> Observable.concat(Observable.just(attendeeFeature), features)
        )
                .onErrorReturn(throwable -> {
                    // An error becomes a single empty feature stream. That stream sorts to an
                    // empty group list and is then filtered out.
                    Timber.e(throwable, "error, while combining bookmarked features");
                    return Observable.empty();
                });
    }

    /**
     * App ids map to a null key, so both forms share the app-level component, while every other
     * event id gets its own component.
     */
    private AppStageComponent getComponentForEvent(String eventId) {
        String key = null;
        if (!appId.equals(eventId) && !("s_" + appId).equals(eventId)) {
            key = eventId;
        }

        return BaseBrivivelApplication.getApp(getActivity())
                .getOrCreateAppStageComponent(appId, key);
    }

    public static BookmarkByEventFragment newInstance() {
        return new BookmarkByEventFragment();
    }

    @Override
    public String getTitle(Context context) {
        return context.getString(R.string.bookmarks);
    }

    @Override
    public void onStart() {
        super.onStart();
        // When this screen is opened from the guide, the action bar's home button is turned off.
        if (isLaunchedFromGuide()) {
            getBaseActivity().getSupportActionBar().setHomeButtonEnabled(false);
        }
    }

    @Override
    public boolean isNotificationMenuVisible() {
        return true;
    }

    @Override
    public void injectMembers(AppStageComponent appStageComponent) {
        // Injects appId, isSingle, the helpers and the data facade from the given stage component.
        appStageComponent.inject(this);
    }
}
