/*
 * Shows the attendees who liked a timeline photo or post and lets the user like or unlike it from
 * the menu. onCreate builds the reactive chains: a set of liked ids starts from the fragment
 * arguments and is refetched from the thread each time the updates subject fires. That set is
 * combined with the user's own attendee and all attendees to feed the list and the like state.
 * onViewCreated connects the list to the adapter, and pull-to-refresh or a finished like action
 * pushes onto updates. The list observable must exist before onViewCreated subscribes to it.
 */
package com.brivivel.android.app.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import butterknife.Bind;

import com.brivivel.android.app.adapters.AttendeeAdapter;
import com.brivivel.android.app.dagger.components.AppStageComponent;
import com.brivivel.android.app.fragments.base.BaseAppFragment;
import com.brivivel.android.app.fragments.profiles.AttendeeProfileFragmentBuilder;
import com.brivivel.android.app.model.attendee.Attendee;
import com.brivivel.android.app.providers.ReactiveDataFacade;
import com.brivivel.android.app.providers.SocialProvider;
import com.brivivel.android.app.utils.AppStageInjectable;
import com.brivivel.android.app.utils.FlowUtils;
import com.brivivel.android.app.utils.Utils;
import com.brivivel.android.app.utils.rx.RxUtils;
import com.brivivel.android.app.widget.controller.BookmarkController;
import com.brivivel.android.app.widget.decorators.TwoWayDividerDecoration;
import com.brivivel.confg1yg6x.R;
import com.hannesdorfmann.fragmentargs.annotation.Arg;
import com.hannesdorfmann.fragmentargs.annotation.FragmentWithArgs;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import javax.inject.Inject;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.internal.util.UtilityFunctions;
import rx.subjects.PublishSubject;

import timber.log.Timber;

@FragmentWithArgs
public class LikesListFragment extends BaseAppFragment implements AppStageInjectable {
    @Bind(R.id.swipe_layout) SwipeRefreshLayout mSwipeRefreshLayout;
    @Bind(R.id.recycler_view) RecyclerView mRecyclerView;

    // state
    @Arg
    boolean isPhoto;
    @Arg
    String itemId;
    @Arg
    ArrayList<String> likedIds;

    @Inject ReactiveDataFacade reactiveDataFacade;
    @Inject BookmarkController bookmarkController;
    @Inject SocialProvider socialProvider;
    @Inject FlowUtils flowUtils;

    private AttendeeAdapter mAttendeeAdapter;
    private Observable<List<Attendee>> mLikedAttendeeObservable;

    private LocalBroadcastManager mLocalBroadcastManager;
    /**
     * Each onNext(null) triggers one refetch of the thread's likes. A PublishSubject drops values
     * sent while nothing is subscribed.
     */
    private PublishSubject<Void> updates = PublishSubject.create();
    /**
     * Set by the like chain and read when the menu item is tapped to choose between like and
     * unlike.
     */
    private boolean isLiked = false;
    /**
     * Number shown in the title. It starts at the argument list size and is replaced by each
     * emitted id set's size.
     */
    private int mCount;

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_likes_list;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);
        mLocalBroadcastManager = LocalBroadcastManager.getInstance(getActivity());

        mAttendeeAdapter = new AttendeeAdapter(getActivity(), bookmarkController);
        // The emissions are discarded with a no-op observer. The subscription ends in onDestroy.
        addOnDestroySubscription(reactiveDataFacade.updateAttendeeAll().subscribe(RxUtils.nop()));
        mAttendeeAdapter.setOnItemClickListener(o -> getBaseActivity().switchContent(
                new AttendeeProfileFragmentBuilder(o.id).build()));

        // A set gives direct lookups for the contains check in the attendee filter.
        HashSet<String> likeSet = new HashSet<>(likedIds);
        mCount = likedIds.size();

        // Sets the first title from the initial count before any refetch.
        getBaseActivity().setupTitle(this);

        // starts with the initial ids, then refetches the thread's visible likes on each update
        Observable<HashSet<String>> likeIds = Observable.just(likeSet).concatWith(
                updates.switchMap(update -> (isPhoto
                        ? socialProvider.fetchTimelinePhotoThread(itemId)
                        : socialProvider.fetchTimelinePostThread(itemId))
                        .flatMap(details -> Observable.from(details.likes)
                                .filter(x -> !x.hidden.status)
                                .map(like -> like.ownerId)
                                .toList()
                                .map(HashSet<String>::new)))).replay(1).refCount();

        // combineLatest below emits nothing until this, the all-attendees stream and likeIds have
        // each emitted at least once.
        Observable<Attendee> myAttendee = reactiveDataFacade.getMyAttendeeUpdates();
        // The combiner keeps unbanned attendees whose id is in the set and sorts them. For
        // example, if a1 is the user, the result is -1 and the user goes first. The combiner
        // returns an Observable per emission, which flatMap(identity) turns into plain lists.
        Observable<List<Attendee>> allAttendees = reactiveDataFacade.getAttendeeAllUpdates();

        // the current user goes first, the rest are sorted by badge name
        mLikedAttendeeObservable = Observable.combineLatest(myAttendee, allAttendees, likeIds,
                (attendee, attendees, ids) -> Observable.from(attendees)
                        .filter(o -> !o.isBanned() && ids.contains(o.id))
                        .toSortedList((a1, a2) ->
                                attendee != null && a1.id.equals(attendee.id) ?
                                        -1 :
                                attendee != null && a2.id.equals(attendee.id) ?
                                        1 :
                                        a1.badge.attrs.name.compareTo(a2.badge.attrs.name)))
                .flatMap(UtilityFunctions.identity());

        // likeIds is shared through replay(1).refCount(), so this chain, the count subscriber and
        // the list share one fetch per update and a late subscriber gets the latest set. switchMap
        // drops an in-flight fetch when a newer update arrives, and hidden likes are left out.
        Observable<Boolean> like = Observable.combineLatest(likeIds, myAttendee, (ids, attendee) -> {
            if (attendee == null) {
                // With no own attendee, the user cannot be among the likers.
                return false;
            } else {
                return ids.contains(attendee.id);
            }
        });

        addOnDestroySubscription(
                likeIds.subscribe(likes -> {
                            // It is subscribed before the like chain, which then moves to the main
                            // thread, so mCount is normally already updated when setupTitle reads
                            // it.
                            mCount = likes.size();
                        },
                        e -> Timber.e(e, "error settings likes count")));

        addOnDestroySubscription(
                like.observeOn(AndroidSchedulers.mainThread())
                        .subscribe(liked -> {
                                    // This is stored for the next menu tap, then the menu and
                                    // title are refreshed.
                                    isLiked = liked;
                                    getBaseActivity().supportInvalidateOptionsMenu();
                                    getBaseActivity().setupTitle(this);
                                },
                                e -> Timber.e(e, "error checking isLiked")));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The adapter was created in onCreate, so it outlives a recreated view and is only
        // reattached here.
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRecyclerView.addItemDecoration(new TwoWayDividerDecoration(
                getResources().getDrawable(R.drawable.divider_guide_section_header),
                getResources().getDrawable(R.drawable.divider_guide_list),
                LinearLayoutManager.VERTICAL
        ));
        mRecyclerView.setAdapter(mAttendeeAdapter);

        // Tied to the view's lifetime. Every new list ends the refresh spinner before it replaces
        // the adapter's items.
        addOnDestroyViewSubscription(
                mLikedAttendeeObservable
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnNext(__ -> mSwipeRefreshLayout.setRefreshing(false))
                        .subscribe(mAttendeeAdapter::setItems, e -> {
                            // A failed thread fetch ends the refresh; the list keeps what it shows.
                            mSwipeRefreshLayout.setRefreshing(false);
                            Timber.e(e, "error loading likes");
                        }));

        // A pull triggers a refetch through the updates subject, and the resulting list stops the
        // spinner.
        mSwipeRefreshLayout.setOnRefreshListener(() -> updates.onNext(null));

        mSwipeRefreshLayout.setColorSchemeResources(
                R.color.appearance_light_blue,
                R.color.appearance_green,
                R.color.appearance_yellow,
                R.color.appearance_red
        );
    }

    @Override
    public String getTitle(Context context) {
        // mCount picks the plural form and is also formatted into the text. For example, 1 selects
        // the singular form.
        return context.getResources().getQuantityString(R.plurals.likes, mCount, mCount);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.likes_list, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        // Only the like item is handled here, and other items go to the base class.
        if (item.getItemId() == R.id.like) {
            // The action gets an attendee from flowUtils, and its subscription ends with the view.
            addOnDestroyViewSubscription(flowUtils.loginedAction(attendee -> {
                // isLiked is read at tap time. Unlike needs only the item id, while like also
                // sends the attendee id.
                Observable<String> likeAction = !isLiked
                        ? socialProvider.like(this.itemId, attendee.id)
                        : socialProvider.unlike(this.itemId);
                mSwipeRefreshLayout.setRefreshing(true);
                addOnDestroyViewSubscription(
                        likeAction.observeOn(AndroidSchedulers.mainThread())
                                .doOnTerminate(() -> mSwipeRefreshLayout.setRefreshing(false))
                                .subscribe(__ -> {
                                            // Other listeners get this action with the item id,
                                            // then updates refetches this fragment's own list.
                                            Intent intent = new Intent("COM.BRIVIVEL.LIKE_REPLY_UPDATE");
                                            intent.putExtra("itemId", this.itemId);
                                            mLocalBroadcastManager.sendBroadcast(intent);
                                            updates.onNext(null);
                                        },
                                        e -> Utils.userError(getActivity(), e, "like unlike failed", "Can not %s",  isLiked ? "dislike" : "like"))
                );
            }, getBaseActivity()));

            result = true;
        } else {
            result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    @Override
    public void injectMembers(AppStageComponent component) {
        // Fills the @Inject fields that onCreate reads.
        component.inject(this);
    }
}
