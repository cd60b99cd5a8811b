/*
 * Shows the attendee list, sorted by name, with a fast scroller and pull-to-refresh. In onCreate
 * it builds the adapter and takes the data facade's stream of attendee lists. In onViewCreated
 * each list is filtered to named, non-banned attendees and sorted. The result goes to
 * showAttendees, which picks the list, a "no profiles" panel with sign-up, or a "no search result"
 * panel. Scroll events feed hideScrollbarActions: true asks for a hide, false cancels it. A
 * one-second debounce then slides the idle scroller offscreen. Subscriptions go through
 * addOnDestroyViewSubscription, so they are tied to the view's lifetime.
 */
package com.brivivel.android.app.fragments;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.brivivel.android.app.adapters.AttendeeAdapter;
import com.brivivel.android.app.dagger.components.AppStageComponent;
import com.brivivel.android.app.fragments.base.BaseAppFragment;
import com.brivivel.android.app.fragments.guide.filter.AttendeeFilteredListFragmentBuilder;
import com.brivivel.android.app.fragments.profiles.AttendeeProfileFragmentBuilder;
import com.brivivel.android.app.model.attendee.Attendee;
import com.brivivel.android.app.providers.ReactiveDataFacade;
import com.brivivel.android.app.ui.Source;
import com.brivivel.android.app.utils.AppStageInjectable;
import com.brivivel.android.app.utils.FlowUtils;
import com.brivivel.android.app.widget.ProgressLayout;
import com.brivivel.android.app.widget.SingleLetterSectionTitleIndicator;
import com.brivivel.android.app.widget.controller.BookmarkController;
import com.brivivel.android.app.widget.decorators.TwoWayDividerDecoration;
import com.brivivel.config.R;

import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

import rx.Notification;
import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.internal.util.UtilityFunctions;
import rx.subjects.PublishSubject;

import timber.log.Timber;

import xyz.danoz.recyclerviewfastscroller.vertical.VerticalRecyclerViewFastScroller;

public class AttendeeFragment extends BaseAppFragment implements AppStageInjectable {

    @Bind(R.id.progress_layout)
    ProgressLayout progressLayout;

    @Bind(R.id.swipe_layout)
    SwipeRefreshLayout swipeLayout;

    @Bind(R.id.empty_container)
    View emptyContainer;

    @Bind(R.id.recycler_view)
    RecyclerView recyclerView;

    @Bind(R.id.no_profiles_text_view)
    TextView noProfilesTextView;

    @Bind(R.id.be_the_first_attendee_textview)
    TextView beTheFirstAttendeeTextView;

    @Bind(R.id.sign_up_container)
    LinearLayout signUpContainer;

    @Bind(R.id.divider)
    View divider;

    @Bind(R.id.fast_scroller)
    VerticalRecyclerViewFastScroller fastScroller;

    @Bind(R.id.fast_scroller_section_title_indicator)
    SingleLetterSectionTitleIndicator sectionIndicator;

    @Inject ReactiveDataFacade dataFacade;
    @Inject BookmarkController bookmarkController;
    @Inject FlowUtils flowUtils;

    /**
     * While true, scroll events do not re-show the scroller and the debounced hide is skipped.
     */
    boolean isScrollerActive = false;
    /**
     * Hide requests: true means slide the scroller away, false means keep it. Only the last value
     * in a one-second quiet period counts.
     */
    private final PublishSubject<Boolean> hideScrollbarActions = PublishSubject.create();
    /**
     * Assigned in onCreate, and onViewCreated depends on it already being set when it builds the
     * display pipeline.
     */
    private Observable<List<Attendee>> mAttendeeAllUpdates;

    private AttendeeAdapter mAttendeeAdapter;

    @Override
    public void injectMembers(AppStageComponent objectGraph) {
        objectGraph.inject(this);
    }

    public static AttendeeFragment newInstance() {
        return new AttendeeFragment();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_attendee_list;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mAttendeeAdapter = new AttendeeAdapter(getActivity(), bookmarkController);

        //load all attendees
        dataFacade.updateAttendeeAll();

        mAttendeeAdapter.setOnItemClickListener(this::openAttendeeProfile);

        // This is kept for later use and is only subscribed in onViewCreated, so emissions that
        // arrive before a view exists are not shown.
        mAttendeeAllUpdates = dataFacade.getAttendeeAllUpdates();

        getBaseActivity().setupTitle(this);

        setHasOptionsMenu(true);

    }

    final void openAttendeeProfile(Attendee attendee) {
        getBaseActivity().switchContent(AttendeeProfileFragmentBuilder.newAttendeeProfileFragment(attendee.id));
    }

    /**
     * Sending false restarts the one-second debounce window and is dropped by the identity filter,
     * so it cancels a pending hide while the scroller slides back into place.
     */
    final void showScroller() {
        hideScrollbarActions.onNext(false);
        fastScroller.animate().translationX(0);
    }

    final void hideScroller() {
        hideScrollbarActions.onNext(true);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        progressLayout.switchState(ProgressLayout.State.PROGRESS);

        int appColor = getBaseActivity().getAppColor();

        recyclerView.setVerticalScrollBarEnabled(false);

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        recyclerView.addItemDecoration(new TwoWayDividerDecoration(
                getResources().getDrawable(R.drawable.divider_guide_section_header),
                getResources().getDrawable(R.drawable.divider_guide_list),
                LinearLayoutManager.VERTICAL));

        recyclerView.setBackgroundColor(Color.WHITE);

        recyclerView.setAdapter(mAttendeeAdapter);

        fastScroller.setRecyclerView(recyclerView);

        fastScroller.setOnTouchListener(new FastScrollerTouchListener(fastScroller, getBaseActivity()));

        recyclerView.addOnScrollListener(fastScroller.getOnScrollListener());

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Reaching offset 0 requests a hide. Any other scroll, unless the scroller is
                // active, shows it and postpones the hide by another second.
                if (recyclerView.computeVerticalScrollOffset() == 0) {//we scrolled to top, so hide fast scroller
                    hideScroller();
                } else if (!isScrollerActive) {
                    showScroller();
                }

            }
        });

        fastScroller.setSectionIndicator(sectionIndicator);

        // debounce delivers its result off the main thread, so observeOn is needed before the
        // scroller's view animation runs. The identity filter drops false values. For example,
        // true then false within one second gives no hide.
        addOnDestroyViewSubscription(hideScrollbarActions
                .debounce(1, TimeUnit.SECONDS)
                .filter(UtilityFunctions.identity())
                .observeOn(AndroidSchedulers.mainThread())
                .filter(this::isScrollerInactive)
                .subscribe(this::moveScrollerOffscreen));

        //initial state, let's hide the scroller away
        hideScroller();

        fastScroller.setBarColor(appColor);
        fastScroller.setHandleColor(appColor);
        sectionIndicator.setIndicatorBackgroundColor(appColor);

        // Each list of attendees becomes a fresh Observable of only the named, non-banned ones, so
        // an empty list or an all-filtered list gives an empty inner stream.
        Observable<Observable<Attendee>> attendeesProcessing = mAttendeeAllUpdates
                .map(AttendeeFragment::toAttendeeObservable);

        // publish shares one subscription to the updates. For each update, sortAttendeeUpdates
        // emits null when no attendee survives the filter, or a sorted list otherwise, and
        // switchMap drops the work of an older update once a newer one arrives.
        addOnDestroyViewSubscription(attendeesProcessing
                .publish(updates -> sortAttendeeUpdates(attendeesProcessing, updates))
                .observeOn(AndroidSchedulers.mainThread())
                .doOnEach(notification -> showContent(notification))
                .subscribe(attendees -> showAttendees(attendees)));

        swipeLayout.setOnRefreshListener(this::refreshAttendees);

        swipeLayout.setColorSchemeResources(R.color.appearance_light_blue,
                R.color.appearance_green,
                R.color.appearance_yellow,
                R.color.appearance_red);
    }

    /**
     * The argument is ignored. The filter depends only on whether the user is currently using the
     * fast scroller.
     */
    final Boolean isScrollerInactive(Boolean v) {
        return !isScrollerActive;
    }

    final void moveScrollerOffscreen(Boolean v) {
        // Moving right by the scroller's own width puts it just past the screen edge. showScroller
        // brings it back with translationX(0).
        fastScroller.animate().translationX(fastScroller.getWidth());
    }

    static Observable<Attendee> toAttendeeObservable(List<Attendee> items) {
        return Observable.from(items).filter(AttendeeFragment::hasNameAndNotBanned);
    }

    /**
     * TextUtils.isEmpty treats a null name like an empty one. This filter keeps compareByName from
     * meeting a null name.
     */
    static Boolean hasNameAndNotBanned(Attendee a) {
        return !TextUtils.isEmpty(a.badge.attrs.name) && !a.isBanned();
    }

    static Observable<List<Attendee>> sortAttendeeUpdates(Observable<Observable<Attendee>> items, Observable<Observable<Attendee>> updates) {
        return updates.switchMap(update -> sortIfNotEmpty(items, update));
    }

    static Observable<List<Attendee>> sortIfNotEmpty(Observable<Observable<Attendee>> items, Observable<Attendee> source) {
        // The source here is built from an in-memory list, so blocking to find out whether it is
        // empty returns at once rather than waiting on I/O.
        if (source.isEmpty().toBlocking().last()) {
            // The null list tells showAttendees to show the "no profiles" panel with sign-up
            // instead of the list.
            return Observable.just(null);
        } else {
            // This re-subscribes to the full stream of updates and sorts each one, and switchMap
            // keeps only the newest sort.
            return items.switchMap(observable -> sortAttendees(observable));
        }
    }

    static Observable<List<Attendee>> sortAttendees(Observable<Attendee> attendeeObservable) {
        return attendeeObservable.toSortedList((first, second) -> compareByName(first, second));
    }

    /**
     * The comparison ignores case. For example, "alice" sorts before "Bob" because 'a' is compared
     * with 'b', not with 'B'.
     */
    static Integer compareByName(Attendee attendee1, Attendee attendee2) {
        String name1 = attendee1.badge.attrs.name;
        String name2 = attendee2.badge.attrs.name;

        return name1.compareToIgnoreCase(name2);
    }

    final void showContent(Notification v) {
        progressLayout.switchState(ProgressLayout.State.CONTENT);
    }

    final void showAttendees(List<Attendee> attendees) {
        Timber.d("attendees = %s", attendees);
        // null comes from sortIfNotEmpty when every attendee was filtered out. It shows the "no
        // profiles" text, the divider and the sign-up prompt.
        if (attendees == null) {
            swipeLayout.setVisibility(View.GONE);
            emptyContainer.setVisibility(View.VISIBLE);
            divider.setVisibility(View.VISIBLE);
            signUpContainer.setVisibility(View.VISIBLE);
            noProfilesTextView.setText(R.string.no_profiles);
            beTheFirstAttendeeTextView.setVisibility(View.VISIBLE);

        } else if (attendees.isEmpty()) {
            // An empty list shows the "no search result" text and hides the sign-up prompt and
            // divider.
            swipeLayout.setVisibility(View.GONE);
            emptyContainer.setVisibility(View.VISIBLE);
            signUpContainer.setVisibility(View.INVISIBLE);
            divider.setVisibility(View.INVISIBLE);
            noProfilesTextView.setText(R.string.no_search_result);
            beTheFirstAttendeeTextView.setVisibility(View.GONE);

        } else {
            // The adapter gets the sorted list before the list is made visible again.
            mAttendeeAdapter.setItems(attendees);
            swipeLayout.setVisibility(View.VISIBLE);
            emptyContainer.setVisibility(View.GONE);

        }
    }

    final void refreshAttendees() {
        // materialize turns an error or completion into an ordinary notification, and first takes
        // whichever notification comes first. That way the spinner stops even when the reload
        // fails.
        addOnDestroyViewSubscription(dataFacade.updateAttendeeAll()
                .observeOn(AndroidSchedulers.mainThread())
                .materialize()
                .first()
                .subscribe(this::stopRefreshing));

    }

    final void stopRefreshing(Notification v) {
        swipeLayout.setRefreshing(false);
    }

    @Override
    public void onResume() {
        super.onResume();

        //update attendee bookmarks
        bookmarkController.updateBookmarks();

        // Rebinds every row after asking the bookmark controller to update, because the adapter
        // was built with that controller.
        mAttendeeAdapter.notifyDataSetChanged();
    }

    @Override
    public String getTitle(Context context) {
        return context.getString(R.string.people);
    }

    @OnClick(R.id.sign_up_button)
    public void onSignUpClick() {
        // The sign-up flow emits the fragment to show, either a login screen or a complete-profile
        // screen. It is switched to on the main thread.
        addOnDestroyViewSubscription(flowUtils.loginOrCompleteProfileFragment().observeOn(AndroidSchedulers.mainThread()).subscribe(this::switchToFragment));
    }

    final void switchToFragment(BaseAppFragment fragment) {
        getBaseActivity().switchContent(fragment, Source.LEFT_MENU, false);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.search_filter, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Only the filter item is handled here. It opens the filtered attendee list, and every
        // other item goes to the superclass.
        if (item.getItemId() == R.id.menu_filter) {
            getBaseActivity().switchContent(new AttendeeFilteredListFragmentBuilder().build());
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

}
