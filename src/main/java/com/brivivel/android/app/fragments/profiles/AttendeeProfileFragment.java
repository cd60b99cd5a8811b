/*
 * Shows one attendee's profile as a list: a header holding a pager of information, tags and
 * contacts pages, a placeholder row, then that attendee's activity timeline. onCreate decides once
 * whether the attendee is the signed-in one and pushes that into isMeSubject. isMeSubject picks
 * the attendee source: the user's own updates, or a fetch repeated on each tick of `updates`. The
 * shared, replayed attendee stream drives the header page set, the toolbar title, the floating
 * menu and the loading state. onViewCreated merges streamed activity pages with current attendee
 * badges, drops hidden items and swaps them into the timeline adapter. Subscriptions end with the
 * fragment or with its view, and pull-to-refresh feeds `updates`.
 */
package com.brivivel.android.app.fragments.profiles;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;

import com.brivivel.android.app.adapters.HeaderViewAdapter;
import com.brivivel.android.app.adapters.timeline.SocialAdapterContainer;
import com.brivivel.android.app.adapters.timeline.TimeLineAdapter;
import com.brivivel.android.app.dagger.annotations.IsSingle;
import com.brivivel.android.app.dagger.components.AppStageComponent;
import com.brivivel.android.app.fragments.base.BaseAppFragment;
import com.brivivel.android.app.fragments.settings.GeneralSettingsFragment;
import com.brivivel.android.app.keen.KeenHelper;
import com.brivivel.android.app.model.AttendeeActivityItem;
import com.brivivel.android.app.model.attendee.Attendee;
import com.brivivel.android.app.model.attendee.AttendeeActivityItemsResponse;
import com.brivivel.android.app.model.profile.Badge;
import com.brivivel.android.app.model.timeline.UserTimelineContent;
import com.brivivel.android.app.providers.ItemStreamer;
import com.brivivel.android.app.providers.ReactiveDataFacade;
import com.brivivel.android.app.providers.SocialProvider;
import com.brivivel.android.app.providers.timeline.TimeLineAgregator;
import com.brivivel.android.app.utils.AppStageInjectable;
import com.brivivel.android.app.utils.FlowUtils;
import com.brivivel.android.app.utils.MultipleListenerScrollable;
import com.brivivel.android.app.utils.Utils;
import com.brivivel.android.app.widget.ProgressLayout;
import com.brivivel.android.app.widget.controller.GuideActionFabController;
import com.brivivel.confg1yg6x.R;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.github.clans.fab.FloatingActionMenu;
import com.github.ksoichiro.android.observablescrollview.ObservableRecyclerView;
import com.hannesdorfmann.fragmentargs.annotation.Arg;
import com.hannesdorfmann.fragmentargs.annotation.FragmentWithArgs;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.inject.Inject;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.internal.util.UtilityFunctions;
import rx.subjects.BehaviorSubject;
import rx.subscriptions.Subscriptions;

import timber.log.Timber;

@FragmentWithArgs
public class AttendeeProfileFragment extends BaseAppFragment implements SocialAdapterContainer,
        AttendeeProfileHost, AppStageInjectable {

    /**
     * Key for the pager's current page. It is written in onSaveInstanceState and read back in
     * onViewCreated.
     */
    public static final String STATE_PAGER_PAGE = "STATE_pager_page";

    /**
     * The view fields below are assigned by the view binder and set back to null when it unbinds.
     */
    ObservableRecyclerView recyclerView;
    SwipeRefreshLayout swipeRefreshLayout;
    ProgressLayout progressLayout;
    FloatingActionMenu menuFab;
    Toolbar toolbar;

    /**
     * Pixel size of the timeline margin dimension, set by the view binder.
     */
    int timelineMargin;

    @Inject SocialProvider socialProvider;
    @Inject ReactiveDataFacade reactiveDataFacade;
    @Inject ObjectMapper objectMapper;
    @Inject KeenHelper keenHelper;
    @Inject FlowUtils flowUtils;
    @Inject @IsSingle boolean isSingle;
    @Inject GuideActionFabController guideActionFabController;

    /**
     * Id of the attendee whose profile is shown. It is compared with the signed-in attendee's id
     * to decide isMe, and it is passed to the activity and attendee fetches.
     */
    @Arg
    String attendeeId;

    private TimeLineAdapter mTimeLineAdapter;
    private ViewPager mPager;
    HeaderPagerAdapter mPagerAdapter;

    /**
     * Stays false until the first signed-in attendee emission matches attendeeId.
     * invalidateToolbarMenu reads it, so the settings item stays hidden until then.
     */
    private boolean mIsOurAttendee = false;
    private ItemStreamer<AttendeeActivityItem, AttendeeActivityItemsResponse> mStreamer;
    /**
     * Seeded with a null value, so each subscriber gets one tick at once and the first fetch needs
     * no refresh. Every later onNext(null) from pull-to-refresh starts another fetch.
     */
    private BehaviorSubject<Void> updates = BehaviorSubject.create((Void) null);
    /**
     * Has no initial value, so anything derived from it waits until onCreate's first signed-in
     * attendee check has run.
     */
    private BehaviorSubject<Boolean> isMeSubject = BehaviorSubject.create();
    /**
     * replay(1).refCount() shares one upstream among all subscribers and hands late subscribers
     * the last attendee. Once every subscriber has gone, the next subscribe starts the source
     * again.
     */
    private Observable<Attendee> mAttendeeObservable;

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_attendee_activity;
    }

    @Override
    public boolean hideSystemToolbar() {
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        keenHelper.reportViewActivityScreenOf(attendeeId);

        // The streamer asks the social provider for this attendee's activity, one cursor-addressed
        // page at a time.
        mStreamer = ItemStreamer.createStreamer(cursor -> socialProvider.activityFetch(cursor, attendeeId));

        // first() takes a single value, so the isMe decision is made once per fragment instance.
        // Later changes to the signed-in attendee do not flip it.
        addOnDestroySubscription(reactiveDataFacade.getMyAttendeeUpdates()
                .first()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(attendee -> {
                    // A null signed-in attendee counts as "not me".
                    if (attendee != null && attendee.id.equals(attendeeId)) {
                        // The flag is set before isMeSubject emits. Anything reacting to the
                        // attendee stream therefore already sees the right value.
                        mIsOurAttendee = true;
                        isMeSubject.onNext(true);
                        // observeOn posts this callback to a later main-thread turn, so it runs
                        // after onCreate has assigned mTimeLineAdapter below.
                        mTimeLineAdapter.setMyAttendeeId(attendee.id);
                        // Kept for the settings screen opened from the toolbar item, which is
                        // visible only in this case.
                        myAttendeeBadgeId = attendee.badge.id;
                        invalidateToolbarMenu();
                    } else {
                        isMeSubject.onNext(false);
                    }
                })
        );

        // distinctUntilChanged plus switchMap selects the source. When true, it follows the
        // signed-in attendee's own updates. When false, each `updates` tick starts attendeeFetch,
        // and a newer tick drops the result of a fetch still in flight.
        mAttendeeObservable = isMeSubject
                .distinctUntilChanged()
                .switchMap(isMe -> {
                    Timber.d("isMe == %b", isMe);
                    return isMe ? reactiveDataFacade.getMyAttendeeUpdates() :
                            updates.switchMap(v -> socialProvider.attendeeFetch(attendeeId));
                })
                .replay(1)
                .refCount();

        // Created here rather than with the view, so the page set survives view recreation. It
        // uses the child fragment manager.
        mPagerAdapter = new HeaderPagerAdapter(getChildFragmentManager());
        // Pairs the tags flag with the contacts flag, which also depends on social settings.
        // distinctUntilChanged on each flag means a refreshed attendee with unchanged flags does
        // not rebuild the pager.
        addOnDestroySubscription(
                rx.Observable.combineLatest(
                        mAttendeeObservable.map(attendee -> ProfileTagsFragment.canShowFragment(attendee)).distinctUntilChanged(),
                        rx.Observable.combineLatest(mAttendeeObservable, reactiveDataFacade.getSocialSettings(),
                                Pair::create)
                                .map(p -> ProfileContactsFragment.canShowFragment(p.first,
                                        p.second)).distinctUntilChanged(),
                        Pair::create
                )
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(p -> mPagerAdapter.setSecondaryPagesVisible(p.first, p.second),
                                e -> Timber.e(e, "check if has secondary pages error"))
        );

        // The fragment passes itself to the adapter as its SocialAdapterContainer.
        mTimeLineAdapter = new TimeLineAdapter(this);
    }

    @Override
    public void injectMembers(AppStageComponent appStageComponent) {
        appStageComponent.inject(this);
    }

    @Override
    public Observable<Attendee> getAttendeeObservable() {
        // Callers of this method see an attendee error as plain completion. The fragment's own
        // subscriptions use mAttendeeObservable directly and still receive the error.
        return mAttendeeObservable.onErrorResumeNext(Observable.empty());
    }

    @Override
    public Observable<Boolean> isMe() {
        // Being a BehaviorSubject, it gives callers who subscribe after the decision the latest
        // value at once.
        return isMeSubject;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Utils.setupDefaultToolbar(getBaseActivity(), toolbar);
        toolbar.setTitle(getString(R.string.profile));

        // Must run after the toolbar is set up, and before invalidateToolbarMenu is called
        // anywhere else, because that method looks up the item added here.
        createOptionsMenu();

        progressLayout.switchState(ProgressLayout.State.PROGRESS);
        // With saving disabled, the layout's state is not restored with the view hierarchy, so
        // each new view starts in PROGRESS.
        progressLayout.setSaveEnabled(false);

        LayoutInflater inflater = LayoutInflater.from(getActivity());
        // Neither row is attached here; both go to HeaderViewAdapter as the first two list rows.
        View headerView = inflater.inflate(R.layout.layout_attendee_profile_header, recyclerView, false);

        View placeHolderView = inflater.inflate(R.layout.empty_attendee_activity, recyclerView,
                false);
        // This text is shown only while the filtered activity list is empty.
        View activityTextView = placeHolderView.findViewById(R.id.activity_placeholder_text_view);

        headerView.setBackgroundColor(getBaseActivity().getAppColor());

        mPager = (ViewPager) headerView.findViewById(R.id.pager);
        // A limit of 2 keeps up to three pages alive, which is every page the adapter can hold.
        mPager.setOffscreenPageLimit(2);

        CirclePageIndicator indicator = (CirclePageIndicator) headerView.findViewById(R.id.view_pager_indicator);

        // Pull-to-refresh is off while a finger is on the pager, so a horizontal swipe is not
        // taken as a refresh. It is turned back on at ACTION_UP. Returning false still lets the
        // pager handle the touch.
        // ACTION_CANCEL, as when the list takes over a vertical drag, turns it back on too.
        mPager.setOnTouchListener((pagerView, event) -> {
            swipeRefreshLayout.setEnabled(false);
            switch (event.getAction()) {
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    swipeRefreshLayout.setEnabled(true);
                    break;
                default:
                    break;
            }
            return false;
        });

        DataSetObserver dataSetObserver = new DataSetObserver() {
            @Override
            public void onChanged() {
                // Example: with only the information page the count is 1 and the indicator is
                // GONE. With information and tags the count is 2 and it is VISIBLE.
                boolean requiresIndicator = mPagerAdapter.getCount() > 1;
                indicator.setVisibility(requiresIndicator ? View.VISIBLE : View.GONE);
            }
        };
        // The adapter outlives the view while this observer captures this view's indicator, so it
        // is unregistered when the view is destroyed.
        mPagerAdapter.registerDataSetObserver(dataSetObserver);
        addOnDestroyViewSubscription(Subscriptions.create(() ->
                mPagerAdapter.unregisterDataSetObserver(dataSetObserver)));
        mPager.setAdapter(mPagerAdapter);
        addOnDestroyViewSubscription(Subscriptions.create(mPagerAdapter::removePages));

        indicator.setViewPager(mPager);

        if (savedInstanceState != null) {
            // If the saved index is past the pages present now, for example before the attendee
            // has emitted and only the information page exists, ViewPager clamps it to the last
            // page.
            mPager.setCurrentItem(savedInstanceState.getInt(STATE_PAGER_PAGE));
        }

        // Row order is header, then placeholder, then the timeline items.
        HeaderViewAdapter headerViewAdapter = new HeaderViewAdapter<>(
                Arrays.asList(headerView, placeHolderView)
                , mTimeLineAdapter);

        // The wrapper lets both the toolbar alpha animation and FAB hiding listen to the same
        // list's scrolling.
        MultipleListenerScrollable multipleScrollable =
                new MultipleListenerScrollable(recyclerView);
        Utils.setupToolbarAlphaAnimation(headerView,
                multipleScrollable,
                toolbar);

        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect,
                                       View view,
                                       RecyclerView parent,
                                       RecyclerView.State state) {
                // While the timeline is empty, every row's top offset shrinks by the placeholder's
                // current height. That height is 0 until the placeholder has been laid out, so the
                // shift applies only from a later layout pass.
                if (mTimeLineAdapter.getItemCount() == 0) {
                    outRect.top += -placeHolderView.getHeight();
                }
            }
        });

        recyclerView.setAdapter(headerViewAdapter);

        // Each adapter request asks the streamer to update with null bounds and a size of 30, the
        // same page size as getStream(30) below.
        addOnDestroyViewSubscription(mTimeLineAdapter.getUpdatesRequests()
                .subscribe(u -> mStreamer.updateFromTo(null, null, 30)));

        Observable<List<Attendee>> attendeesStream = reactiveDataFacade.getAttendeeAllUpdates();

        // Each stream page is combined with a map from attendee id to badge, rebuilt on every
        // emission of the full attendee list. Matching timeline items are then updated in place.
        // The result is subscribed twice below, and replay(1).refCount() shares one pass of this
        // work between both subscribers.
        Observable<List<AttendeeActivityItem>> itemsStream = Observable.combineLatest(
                // remote activity fetch
                Observable.combineLatest(mStreamer.getStream(30),
                        // add attendee updates to the flux
                                attendeesStream.flatMap(
                                        // get attendees
                                        attendees -> Observable.from(attendees)
                                                // to map
                                                .toMap(attendee -> attendee.id, attendee -> attendee.badge)
                                ),
                                // modify items
                                (items, attByIds) -> {
                                    // for each activity update in stream
                                    Func1<Attendee, Badge> badgeMapper = attendee -> {
                                        // Example: if attendee A is in the map with a newer badge,
                                        // that badge is used. If attendee B is missing from the
                                        // map, B keeps the badge already on the item.
                                        Badge badge = attByIds.get(attendee.id);
                                        if (badge == null) {
                                            badge = attendee.badge;
                                        }
                                        return badge;
                                    };
                                    for (AttendeeActivityItem item : items) {
                                        // Only UserTimelineContent items carry badges to replace;
                                        // other items pass through untouched.
                                        if (item instanceof UserTimelineContent) {
                                            // replace by updated attendee badge

                                            ((UserTimelineContent) item).replaceBadge(badgeMapper);
                                        }
                                    }

                                    return items;

                                }
                        ),
                reactiveDataFacade.getMyAttendeeUpdates(),
                Pair::create
        )
                // filter hidden items
                .map(zip -> {
                            List<AttendeeActivityItem> activityItems = zip.first;
                            // With no signed-in attendee, a null id goes to filterHidden.
                            String attendeeId = zip.second == null ? null : zip.second.id;
                            return TimeLineAgregator.filterHidden(activityItems,
                                    attendeeId,
                                    Collections.emptyMap());
                        }
                )
                .replay(1)
                .refCount();

        addOnDestroyViewSubscription(
                itemsStream
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(items -> {
                                    // update UI here
                                    activityTextView.setVisibility(items.isEmpty() ? View.VISIBLE
                                            : View.GONE);

                                    // swap replaces the adapter's items with this filtered list.
                                    mTimeLineAdapter.swap(items);
                                },
                                e -> Timber.e(e, "attendee activity error")
                        ));

        // The floating menu appears only on other attendees' profiles. On an attendee error it is
        // hidden.
        addOnDestroyViewSubscription(
                mAttendeeObservable
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(attendee -> {
                                    // mAttendeeObservable emits only after isMeSubject has, and
                                    // the flag is set before that, so this check reads the decided
                                    // value.
                                    if (!mIsOurAttendee) {
                                        menuFab.showMenuButton(false);
                                        Utils.hideFABOnScroll(menuFab, multipleScrollable);
                                        // Each attendee emission adds a binding to that attendee,
                                        // and each binding is released when the view is destroyed.
                                        addOnDestroyViewSubscription(
                                                guideActionFabController.bindBookmarkAndNotesButton(
                                                attendee,
                                                menuFab,
                                                getBaseActivity()));
                                    } else {
                                        menuFab.hideMenuButton(false);
                                    }
                                },
                                e -> {
                                    menuFab.hideMenuButton(false);
                                    Timber.e(e, "failed to setup fab on attendee screen");
                                })
        );

        // materialize turns values, errors and completion into plain notifications, so every
        // outcome stops the spinner. post runs setRefreshing from the layout's message queue.
        addOnDestroyViewSubscription(mAttendeeObservable
                .materialize()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(n -> swipeRefreshLayout.post(() ->
                        swipeRefreshLayout.setRefreshing(false))));

        // startWith(false) lets combineLatest emit before both sources have emitted, and filter
        // passes only true. Example: items first gives (true,false), which is filtered out. The
        // attendee then gives (true,true), which switches to CONTENT. An error from either source
        // shows the error state.
        addOnDestroyViewSubscription(
                rx.Observable.combineLatest(
                        itemsStream.map(l -> true).startWith(false),
                        mAttendeeObservable.map(attendee -> true).startWith(false),
                        (streamOk, attendeeOk) -> streamOk && attendeeOk
                )
                        .filter(UtilityFunctions.identity())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(ok -> {
                                    // Once content is shown, the toolbar background becomes fully
                                    // transparent over the header.
                                    toolbar.getBackground().setAlpha(0);
                                    toolbar.setTitleTextColor(0xFFFFFF);
                                    progressLayout.switchState(ProgressLayout.State.CONTENT);
                                },
                                e -> {
                                    progressLayout.switchState(ProgressLayout.State.ERROR,
                                            getString(R.string.can_not_load_attendee_details));
                                    Timber.e(e, "attendee profile error");
                                }
                        )
        );

        // For the user's own profile only, each `updates` tick, including the seeded one at
        // subscription, calls updateMyAttendee. materialize().take(1) ends each call after its
        // first notification of any kind, then the spinner stops.
        addOnDestroyViewSubscription(isMeSubject
                        .filter(UtilityFunctions.identity())
                        .distinctUntilChanged()
                        .switchMap(any -> updates)
                        .switchMap(v -> reactiveDataFacade.updateMyAttendee().materialize().take(1))
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(n -> swipeRefreshLayout.setRefreshing(false))
        );

        // The toolbar title becomes the badge name. If loading the attendee fails, the error is
        // reported and the whole activity is finished.
        addOnDestroyViewSubscription(mAttendeeObservable
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(attendee -> {
                            String name = attendee.badge.attrs.name;
                            toolbar.setTitle(name);
                        },
                        e -> {
                            Utils.userError(getActivity(), e,
                                    getString(R.string.can_not_load_attendee_details), "attendee loading error");
                            getActivity().finish();
                        }));

        swipeRefreshLayout.setOnRefreshListener(() -> {
                    // For other attendees this tick refetches the attendee. For the user's own
                    // profile it triggers updateMyAttendee. It does not re-request the activity
                    // stream.
                    updates.onNext(null);
                }
        );
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Restored in onViewCreated through setCurrentItem.
        outState.putInt(STATE_PAGER_PAGE, mPager.getCurrentItem());
    }

    @Override
    public String getTitle(Context ctx) {
        return ctx.getString(R.string.profile);
    }

    @Override
    public void disableSwipeToRefresh(boolean disable) {
        // Lets callers turn pull-to-refresh off or back on.
        swipeRefreshLayout.setEnabled(!disable);
    }

    /**
     * PROFILE MENU SETTINGS
     */
    private String myAttendeeBadgeId;
    /**
     * Adds the settings item with id 1, which invalidateToolbarMenu looks up. It starts hidden
     * unless the attendee is already known to be ours.
     */
    private void createOptionsMenu() {
        MenuItem item = toolbar.getMenu().add(Menu.NONE, 1, Menu.NONE, getString(R.string.settings));
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        invalidateToolbarMenu();

        toolbar.setOnMenuItemClickListener(clicked -> {
            // Settings opens only with a network connection; otherwise an alert is shown. The
            // listener ignores which item was clicked and consumes every click.
            if (!Utils.isNetworkAvailable(getActivity())) {
                Utils.showAlert(getActivity(), getString(R.string.alert), getString(R.string.no_internet_connection));
            } else {
                // myAttendeeBadgeId is set only when the attendee is ours, the only case where
                // this item is visible.
                getBaseActivity().switchContent(GeneralSettingsFragment.newInstance(myAttendeeBadgeId));
            }
            return true;
        });
    }

    private void invalidateToolbarMenu() {
        // createOptionsMenu must already have added item 1 to this toolbar's menu.
        MenuItem item = toolbar.getMenu().findItem(1);
        item.setVisible(mIsOurAttendee);
    }

    /**
     * Header pages of the profile screen: the information page, then the tags page and the contacts
     * page when the attendee has something to show on them.
     */
    public static class HeaderPagerAdapter extends FragmentPagerAdapter {

        /**
         * Page kinds; their values double as the adapter's item ids.
         */
        private static final int PAGE_INFO = 0;
        private static final int PAGE_TAGS = 1;
        private static final int PAGE_CONTACTS = 2;

        /**
         * Ordered kinds of the pages shown. It always starts with PAGE_INFO.
         */
        private final List<Integer> pages = new ArrayList<>();
        private final FragmentManager fragmentManager;

        public HeaderPagerAdapter(FragmentManager fm) {
            super(fm);
            fragmentManager = fm;
            pages.add(PAGE_INFO);
        }

        /**
         * Drops the page fragments with the view: the pager sits in the list's header, which a new view
         * lays out only after the fragment manager would put kept pages back into it.
         */
        public void removePages() {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            // Every fragment in the child manager is removed, and null slots in the returned list
            // are skipped.
            for (Fragment page : Utils.emptyIfNull(fragmentManager.getFragments())) {
                if (page != null) {
                    transaction.remove(page);
                }
            }
            // Allowing state loss lets this run after the state has been saved.
            // executePendingTransactions applies the removal at once, before a new view can create
            // pages.
            transaction.commitAllowingStateLoss();
            fragmentManager.executePendingTransactions();
        }

        public void setSecondaryPagesVisible(boolean tagsPage, boolean contactsPage) {
            // Example: (false, true) gives [INFO, CONTACTS], so position 1 shows the contacts
            // page.
            pages.clear();
            pages.add(PAGE_INFO);
            if (tagsPage) {
                pages.add(PAGE_TAGS);
            }
            if (contactsPage) {
                pages.add(PAGE_CONTACTS);
            }
            notifyDataSetChanged();
        }

        @Override
        public Fragment getItem(int position) {
            // Any kind other than tags or contacts, which here means PAGE_INFO, gets the
            // information page.
            switch (pages.get(position)) {
                case PAGE_TAGS:
                    return new ProfileTagsFragment();
                case PAGE_CONTACTS:
                    return new ProfileContactsFragment();
                default:
                    return new ProfileInformationFragment();
            }
        }

        /**
         * Example: for [INFO, CONTACTS], position 1 returns 2, the same id the contacts page has
         * in [INFO, TAGS, CONTACTS].
         */
        @Override
        public long getItemId(int position) {
            // Keyed by page kind, so a page keeps its fragment when the pages before it change.
            return pages.get(position);
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes ViewPager drop and re-instantiate every page on each
            // notifyDataSetChanged. FragmentPagerAdapter then reattaches the existing fragment
            // whose item id matches.
            return POSITION_NONE;
        }

        @Override
        public int getCount() {
            return pages.size();
        }
    }
}
