/*
 * Shows a session's quick polls in a swipe-to-refresh list and reports which polls the user has
 * seen. A single updates subject drives loading: its initial value, a swipe, or an adapter update
 * request each trigger a fetch. The fetch keeps only visible, non-draft polls, sorted newest
 * first, and swaps them into the adapter on the main thread. The view must be created before
 * onResume, which reads the layout manager that onViewCreated sets up.
 */
package com.brivivel.android.app.fragments.schedule;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.brivivel.android.app.adapters.timeline.SocialAdapterContainer;
import com.brivivel.android.app.adapters.timeline.TimeLineAdapter;
import com.brivivel.android.app.dagger.components.AppStageComponent;
import com.brivivel.android.app.fragments.base.BaseAppFragment;
import com.brivivel.android.app.keen.KeenHelper;
import com.brivivel.android.app.model.timeline.quickpoll.QuickPollTimeLineItem;
import com.brivivel.android.app.providers.SocialProvider;
import com.brivivel.android.app.utils.AppStageInjectable;
import com.brivivel.android.app.utils.Utils;
import com.brivivel.android.app.utils.rx.RxUtils;
import com.brivivel.android.app.widget.ProgressLayout;
import com.brivivel.confg1yg6x.R;
import com.hannesdorfmann.fragmentargs.annotation.Arg;
import com.hannesdorfmann.fragmentargs.annotation.FragmentWithArgs;

import java.util.ArrayList;
import java.util.Collections;

import javax.inject.Inject;

import rx.Observable;
import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.subjects.BehaviorSubject;
import rx.subjects.PublishSubject;

import timber.log.Timber;

@FragmentWithArgs
public class SessionPollsFragment extends BaseAppFragment
        implements SocialAdapterContainer, AppStageInjectable {

    @Inject
    SocialProvider socialProvider;
    @Inject KeenHelper keenHelper;

    // bound by SessionPollsFragment$$ViewBinder
    RecyclerView recyclerView;
    SwipeRefreshLayout swipeLayout;
    ProgressLayout progressLayout;

    int timelineMargin;

    @Arg String sessionId;

    private LinearLayoutManager mLayoutManager;
    private TimeLineAdapter mSessionPollsAdapter;

    /**
     * Starting with a value means subscribing in onViewCreated triggers the first load at once.
     */
    private BehaviorSubject<Void> updates = BehaviorSubject.create((Void) null);

    /**
     * Emits on every scroll, so visibility reporting in onResume can recompute which items are on
     * screen.
     */
    PublishSubject<Void> scrolls = PublishSubject.create();

    @Override protected int getLayoutResId() {
        return R.layout.fragment_session_polls;
    }

    public static SessionPollsFragment newInstance(String sessionId) {
        return new SessionPollsFragmentBuilder(sessionId)
                .build();
    }


    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSessionPollsAdapter = new TimeLineAdapter(this);
    }

    @Override public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(mLayoutManager);
        swipeLayout.setColorSchemeResources(
                R.color.appearance_light_blue, R.color.appearance_light_blue,
                R.color.appearance_light_blue, R.color.appearance_light_blue
        );

        // The adapter is created in onCreate and can outlive the view, so a recreated view with
        // cached items shows content instead of a spinner.
        progressLayout.switchState(mSessionPollsAdapter.getItemCount() > 0
                ? ProgressLayout.State.CONTENT : ProgressLayout.State.PROGRESS);

        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                final int pos = parent.getChildAdapterPosition(view);
                // Outer edges get the full margin and inner edges get half, so neighbours are
                // spaced evenly; with a margin of 16px the first item has 16 on top, two adjacent
                // items are 8+8=16 apart, and the last item has 16 below.
                outRect.top = pos == 0 ? timelineMargin : timelineMargin / 2;
                outRect.bottom = pos == (mSessionPollsAdapter.getItemCount() - 1) ? timelineMargin : timelineMargin / 2;
            }
        });

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                scrolls.onNext(null);
            }
        });

        recyclerView.setAdapter(mSessionPollsAdapter);
        swipeLayout.setOnRefreshListener(() -> updates.onNext(null));

        // Adapter update requests are mapped to null and fed into the same subject as swipes, so
        // both reload the list the same way.
        addOnDestroyViewSubscription(mSessionPollsAdapter.getUpdatesRequests()
                .map(updateRequest -> null)
                .subscribe((Observer) updates));

        // switchMap drops any fetch still running when a new request arrives, and materialize
        // turns an error into a notification, so one failed load does not end the stream and later
        // refreshes still work.
        addOnDestroyViewSubscription(updates
                .switchMap(empty -> socialProvider.pollsForSession(sessionId)
                        .flatMap(response -> Observable.from(response.items)
                                .filter(item -> (item.entry.hidden == null || !item.entry.hidden.status)
                                        && !"draft".equals(item.entry.status))
                                .toList()
                                .doOnNext(quickPollTimeLineItems ->
                                        Collections.sort(quickPollTimeLineItems,
                                                Collections.reverseOrder(Utils.compareBy(timeLineItem-> timeLineItem.entry.created))))
                        )
                        .materialize())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    // The spinner is cleared for every notification, including the completion that
                    // materialize emits after each successful load.
                    swipeLayout.setRefreshing(false);
                    progressLayout.switchState(ProgressLayout.State.CONTENT);
                    if (result.isOnNext()) {
                        // The result is copied into a new list before it is handed to the adapter.
                        mSessionPollsAdapter.swap(new ArrayList<>(result.getValue()));
                    } else if (result.isOnError()) {
                        Utils.userError(
                                getActivity(),
                                result.getThrowable(),
                                getString(R.string.unable_to_update_polls),
                                "session polls load failed for %s", sessionId
                        );
                    }
                }));

    }

    @Override public void disableSwipeToRefresh(boolean disable) {
        //intentionally do nothing
    }

    @Override public void onResume() {
        super.onResume();
        // startWith makes visible polls get reported once on resume, even before the user scrolls;
        // the subscription ends on pause.
        addOnPauseSubscription(RxUtils.visibleScrollableItems(scrolls.startWith((Void) null),
                () -> {
                    // The layout manager reports -1 when no item is visible, so both positions are
                    // clamped to 0.
                    int start = Math.max(0, mLayoutManager.findFirstVisibleItemPosition());
                    int end = Math.max(0, mLayoutManager.findLastVisibleItemPosition()) - start;

                    // The count includes the last visible item: first 2 and last 5 give start 2,
                    // end 3, range(2, 4), which is positions 2 to 5. An empty adapter gives a
                    // count of 0.
                    return Observable.range(start, end + (mSessionPollsAdapter.getItemCount() > 0 ? 1 : 0))
                            .map(mSessionPollsAdapter::getItem)
                            .ofType(QuickPollTimeLineItem.class);
                }
        )
        .subscribe(
                tl -> keenHelper.reportViewQuickPoll(tl.entry, "session", sessionId),
                err -> Timber.e(err, "What the heck, error while poll reporting")
        ));
    }

    @Override public String getTitle(Context context) {
        return context.getString(R.string.session_polls);
    }

    @Override public void injectMembers(AppStageComponent appStageComponent) {
        appStageComponent.inject(this);
    }
}
