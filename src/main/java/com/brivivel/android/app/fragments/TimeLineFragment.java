/*
 * Shows the timeline as a RecyclerView whose single header row holds toolbar padding and a
 * HeaderView, followed by TimeLineAdapter items. While the fragment is resumed, lists from the
 * TimeLineAgregator replace the adapter contents, either jumping to the top or keeping the
 * reader's position and showing the new-items button. Scroll and adapter events send the visible
 * id range back through updateViewport and trigger loadNewer. Subscriptions end at the lifecycle
 * step matching the one that created them: destroy for onCreate, view teardown for onViewCreated,
 * and pause for onResume.
 */
package com.brivivel.android.app.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivivel.android.app.activities.PhotoActivity;
import com.brivivel.android.app.adapters.HeaderViewAdapter;
import com.brivivel.android.app.adapters.timeline.BaseSocialContentAdapter;
import com.brivivel.android.app.adapters.timeline.SocialAdapterContainer;
import com.brivivel.android.app.adapters.timeline.TimeLineAdapter;
import com.brivivel.android.app.dagger.annotations.ForApplication;
import com.brivivel.android.app.dagger.components.AppStageComponent;
import com.brivivel.android.app.fragments.base.BaseAppFragment;
import com.brivivel.android.app.fragments.create_post.SendMessageFragment;
import com.brivivel.android.app.keen.KeenHelper;
import com.brivivel.android.app.model.ads.Advertisement;
import com.brivivel.android.app.model.config.AppConfigDetails;
import com.brivivel.android.app.model.config.EventConfigDetails;
import com.brivivel.android.app.model.timeline.AbstractTimeLineContentItem;
import com.brivivel.android.app.model.timeline.TimeLineItem;
import com.brivivel.android.app.model.timeline.quickpoll.QuickPollTimeLineItem;
import com.brivivel.android.app.providers.HoustonProvider;
import com.brivivel.android.app.providers.ReactiveDataFacade;
import com.brivivel.android.app.providers.timeline.FailedAction;
import com.brivivel.android.app.providers.timeline.LocalTimelineManager;
import com.brivivel.android.app.providers.timeline.TimeLineAgregator;
import com.brivivel.android.app.utils.AppStageInjectable;
import com.brivivel.android.app.utils.FlowUtils;
import com.brivivel.android.app.utils.Utils;
import com.brivivel.android.app.utils.rx.RxUtils;
import com.brivivel.android.app.utils.rx.SocialManagerUtils;
import com.brivivel.android.app.widget.HeaderView;
import com.brivivel.android.app.widget.ProgressLayout;
import com.brivivel.confg1yg6x.R;
import com.github.clans.fab.FloatingActionMenu;

import java.io.File;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.observables.BlockingObservable;
import rx.schedulers.Schedulers;
import rx.subjects.PublishSubject;
import rx.subscriptions.Subscriptions;

import timber.log.Timber;

public class TimeLineFragment extends BaseAppFragment
        implements SocialAdapterContainer, AppStageInjectable {

    /**
     * Request code for the photo picker; onActivityResult only reacts to results that carry it.
     */
    private static final int REQUEST_IMAGE = 1240;

    /**
     * Header views count
     */
    private static final int HEADERS_COUNT = 1;

    /**
     * Filled by injectMembers through the Dagger component, so none of these can be used before
     * that call.
     */
    @Inject HoustonProvider houstonProvider;
    @Inject FlowUtils flowUtils;
    @Inject LocalTimelineManager localTimelineManager;
    @Inject KeenHelper keenHelper;
    @Inject TimeLineAgregator timeLineAgregator;
    @Inject ReactiveDataFacade reactiveDataFacade;

    /**
     * Set by the generated binder from the layout and set back to null by its unbind.
     */
    LinearLayout failedPostsLayout;
    SwipeRefreshLayout swipeRefreshLayout;
    RecyclerView recyclerView;
    TextView newItemsButton;
    FloatingActionMenu actionMenu;
    ProgressLayout progressLayout;

    /**
     * Positions from this manager count the header row, so position 0 is the header and adapter
     * index i sits at position i + 1.
     */
    LinearLayoutManager mLayoutManager;

    /**
     * Stays null when the activity has no toolbar, which is why scrollToTop checks it.
     */
    private ToolbarsStateUpdateListener mStateUpdateListener;
    private boolean swipeDisabled = false;

    TimeLineAdapter mTimeLineAdapter;

    @ForApplication @Inject SharedPreferences appPreferences;

    /**
     * Filled from resources by the binder; timelineMargin pads the top of the first row and the
     * bottom of the last row.
     */
    int timelineMargin;
    Drawable newItemsBackground;

    /**
     * True while the header row is the first visible position, or while nothing is visible. In
     * that state, arriving lists are swapped in at once instead of being anchored to the current
     * scroll position.
     */
    boolean followUpdates = true;
    /**
     * A PublishSubject keeps nothing, so scroll events that happen before onResume subscribes are
     * seen by no listener.
     */
    PublishSubject<Void> scrollUpdates = PublishSubject.create();

    public static TimeLineFragment newInstance() {
        return new TimeLineFragment();
    }

    @Override protected int getLayoutResId() {
        return R.layout.fragment_timeline;
    }

    @Override public boolean isBelowToolbar() {
        return true;
    }

    /**
     * When offline, only an alert is shown. When online, loginedAction is handed a callback that
     * opens the compose screen with no photo, and its subscription ends with the fragment.
     */
    public void sendMessage() {
        if (!Utils.isNetworkAvailable(getActivity())) {
            Utils.showAlert(getActivity(), getString(R.string.alert), getString(R.string.no_internet_connection));
            return;
        }
        addOnDestroySubscription(
                flowUtils.loginedAction(() -> {
                    getBaseActivity().switchContent(SendMessageFragment.newInstance(null));
                }, getBaseActivity())
        );
    }

    /**
     * Uses the same network gate as sendMessage; the picked photo comes back through
     * onActivityResult under REQUEST_IMAGE.
     */
    public void sendPhoto() {
        if (!Utils.isNetworkAvailable(getActivity())) {
            Utils.showAlert(getActivity(), getString(R.string.alert), getString(R.string.no_internet_connection));
            return;
        }
        addOnDestroySubscription(
                flowUtils.loginedAction(() -> {
                    startActivityForResult(new Intent(getActivity(), PhotoActivity.class), REQUEST_IMAGE);
                }, getBaseActivity())
        );
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        keenHelper.reportViewTimeline();

        SocialManagerUtils.initializeSocialManager(this);

        // The adapter is created once per fragment instance, so it and its custom store survive
        // view recreation. The aggregator is pointed at that store before onResume subscribes to
        // agregate.
        mTimeLineAdapter = new TimeLineAdapter(this);
        timeLineAgregator.setCustomStore(mTimeLineAdapter.getCustomStore());

        // Emits the result of updateMyAttendee first and then every later attendee update, each
        // mapped to its id. Any error becomes a single null id and ends the stream, so the adapter
        // is then given null.
        Observable<String> myAttendeeUpdates = reactiveDataFacade.getMyAttendeeUpdates()
                .startWith(reactiveDataFacade.updateMyAttendee())
                .map(attendee -> attendee.id)
                .onErrorReturn(throwable -> null)
                .observeOn(AndroidSchedulers.mainThread());

        addOnDestroySubscription(
                myAttendeeUpdates.subscribe(mTimeLineAdapter::setMyAttendeeId)
        );
    }

    @Override public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        actionMenu.setClosedOnTouchOutside(true);
        Utils.setFamColor(actionMenu, getBaseActivity().getAppColor());

        // The field is replaced by the wrapped drawable, which is the one DrawableCompat tints and
        // the button then shows.
        newItemsBackground = DrawableCompat.wrap(newItemsBackground);
        DrawableCompat.setTint(newItemsBackground, getBaseActivity().getAppColor());
        Utils.setBackgroundSavePadding(newItemsButton, newItemsBackground);

        mLayoutManager = new LinearLayoutManager(getActivity());

        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // Positions come from the header-wrapped adapter, so position 0 is the header row
                // and count includes it. With one header and five items, count is 6: position 0
                // gets the top margin and position 5 gets the bottom one.
                int position = parent.getChildLayoutPosition(view);
                if (position == 0) {
                    outRect.top = timelineMargin;
                }
                int count =  parent.getAdapter().getItemCount();
                if (position == count - 1) {
                    outRect.bottom = timelineMargin;
                }
            }
        });

        // Each list of failed posts rebuilds the strip above the timeline, then the adapter is
        // refreshed and the visible range is sent again.
        addOnDestroyViewSubscription(localTimelineManager.getFakeUpdates()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(list -> {
                    // Adds all failed posts
                    updateFailedPosts(list);
                    mTimeLineAdapter.notifyDataSetChanged();
                    updateViewport();
                }));

        // The spinner stays until the first aggregated list arrives through the subscription made
        // in onResume.
        progressLayout.switchState(ProgressLayout.State.PROGRESS);

        Toolbar toolbar = getBaseActivity().getToolbar();
        LinearLayout headerViews = new LinearLayout(getActivity());

        if (toolbar != null) {
            // Uses the toolbar's current height, which is 0 if the toolbar has not been laid out
            // yet.
            failedPostsLayout.setPadding(0, toolbar.getHeight(), 0, 0);

            // Starts from a fully shown toolbar, matching the scroll listener's starting
            // translation of 0.
            toolbar.setTranslationY(0);
            int toolbarHeight = Utils.getActionBarSize(getActivity());
            // The new-items button too shows below the overlaying toolbar.
            newItemsButton.setTranslationY(toolbarHeight);
            // The refresh spinner travels from just below the toolbar to 64 dp further down. At
            // density 2 with a 112 px toolbar, the end offset is 128 + 112 = 240 px.
            float progressAndToolbarHeight = getResources().getDisplayMetrics().density * 64 + toolbarHeight;

            swipeRefreshLayout.setProgressViewOffset(true, toolbarHeight, (int) progressAndToolbarHeight);

            headerViews.setOrientation(LinearLayout.VERTICAL);
            // The header row gets this spacer ahead of the HeaderView only when a toolbar exists.
            headerViews.addView(Utils.createToolbarPaddingView(getActivity()));

            mStateUpdateListener = new ToolbarsStateUpdateListener(toolbar, toolbarHeight);
            recyclerView.addOnScrollListener(mStateUpdateListener);

            // On view teardown, the toolbar's translation is reset and the listener is detached,
            // because the toolbar belongs to the activity and outlives this view.
            addOnDestroyViewSubscription(Subscriptions.create(() -> {
                toolbar.setTranslationY(0);
                recyclerView.removeOnScrollListener(mStateUpdateListener);
            }));
        }

        final HeaderView headerView = new HeaderView(getActivity());
        headerViews.addView(headerView);

        // Exactly one header view is passed here, which is what HEADERS_COUNT = 1 assumes in every
        // position conversion below.
        recyclerView.setAdapter(new HeaderViewAdapter<>(Collections.singletonList(headerViews), mTimeLineAdapter));

        // Fill header view
        addOnDestroyViewSubscription(houstonProvider.getApplicationConfig()
                .subscribe(appStageConfig -> {
                    // The config type decides what the header shows: a single-app config shows its
                    // appearance, and any other config shows an event card in the app colour. A
                    // failed cast or any other exception in this block falls back to the
                    // placeholder.
                    try {
                        int color = getBaseActivity().getAppColor();
                        if (appStageConfig.data.isSingle()) {
                            headerView.setApperence(((AppConfigDetails) appStageConfig.data).appearance);
                        } else {
                            headerView.setEventCard(((EventConfigDetails) appStageConfig.data).card, color);
                        }
                        Utils.setFamColor(actionMenu, color);
                    } catch (Exception e) {
                        headerView.showPlaceholder();
                    }
                }));

        // A pull asks for newer posts and also reloads the app config; loadNewer clears the
        // spinner when its request ends.
        swipeRefreshLayout.setOnRefreshListener(() -> {
            loadNewer();
            houstonProvider.refresh();
        });
        swipeRefreshLayout.setColorSchemeResources(
                R.color.appearance_light_blue,
                R.color.appearance_green,
                R.color.appearance_yellow,
                R.color.appearance_red
        );

        // Updates the viewport once scrolling has settled
        addOnDestroyViewSubscription(Observable.<Integer>create(subscriber -> {
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    // New data replaces the list only while its top is in view.
                    followUpdates = mLayoutManager.findFirstVisibleItemPosition() <= 0;
                    // After one second with no scroll events, the last dy is emitted. The filter
                    // then lets it through only if that last dy was 0.
                    subscriber.onNext(dy);
                    // feeds the poll and ad view reporting set up in onResume
                    scrollUpdates.onNext(null);
                }
            });
        })
                .throttleWithTimeout(1L, TimeUnit.SECONDS)
                .filter(scrollDy -> scrollDy == 0)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(scrollDy -> {
                    updateViewport();
                })
        );

        // The adapter requests work here: VIEWPORT sends the visible range again and POLLS fetches
        // newer items. Any other request kind is ignored.
        addOnDestroyViewSubscription(mTimeLineAdapter.getUpdatesRequests()
                        .subscribe(request -> {
                            if (request == BaseSocialContentAdapter.UpdateRequest.VIEWPORT) {
                                updateViewport();
                            } else if (request == BaseSocialContentAdapter.UpdateRequest.POLLS) {
                                loadNewer();
                            }
                        })
        );

        // On recreation, the range is sent at once instead of waiting for the first scroll or
        // adapter request.
        if (savedInstanceState != null) {
            updateViewport();
        }
    }

    @Override public void onResume() {
        super.onResume();

        // Subscribed on each resume and dropped at pause. When several lists arrive within 200 ms,
        // only the last one is handled, on the main thread.
        addOnPauseSubscription(timeLineAgregator.agregate()
                .debounce(200, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.computation())
                .subscribe(timeLineItems -> {

                    Timber.d("new items arrived, size = %d", timeLineItems.size());

                    progressLayout.switchState(ProgressLayout.State.CONTENT);

                    if (followUpdates) {
                        mTimeLineAdapter.swap(timeLineItems);
                        scrollToTop();
                        newItemsButton.setVisibility(View.INVISIBLE);
                    } else {
                        // Keep the current scroll position, offering a button when newer items came on top

                        int firstItemPosition = mLayoutManager.findFirstVisibleItemPosition();
                        int positionDiff = 0;
                        boolean hasNewItems = false;

                        if (mTimeLineAdapter.getItemCount() > 0) {
                            String topCurrentId = mTimeLineAdapter.getItem(0).getId();
                            // key turns the first visible layout position into an adapter index.
                            // For example, first visible position 4 gives key 3. If that item's id
                            // is now at index 5, positionDiff is 2, and the list is later restored
                            // to position 6, which is index 5 again.
                            int key = firstItemPosition > 0 ? firstItemPosition - HEADERS_COUNT : 0;
                            String anchorKey = mTimeLineAdapter.getItem(key).getId();

                            for (int i = 0; i < timeLineItems.size(); i += 1) {
                                String id = timeLineItems.get(i).getId();
                                if (id != null && id.equals(anchorKey)) {
                                    positionDiff = i - key;
                                    break;
                                }
                            }

                            // The search starts at 1, so a match means the old top item now has at
                            // least one item above it. For example, finding the old top at index 2
                            // means two newer items arrived.
                            for (int j = 1; j < timeLineItems.size(); j += 1) {
                                String id = timeLineItems.get(j).getId();
                                if (id != null && id.equals(topCurrentId)) {
                                    hasNewItems = true;
                                    break;
                                }
                            }

                        }

                        // The first child's top offset keeps a partly scrolled row at the same
                        // pixel offset after the swap.
                        View firstView = mLayoutManager.getChildAt(0);
                        int top = firstView == null ? 0 : firstView.getTop();

                        if (hasNewItems) {
                            newItemsButton.setVisibility(View.VISIBLE);
                            // The arrived list is held by this click handler and only swapped in
                            // when the button is tapped; a later emission replaces the handler.
                            newItemsButton.setOnClickListener(view -> {
                                mTimeLineAdapter.swap(timeLineItems);
                                scrollToTop();
                                newItemsButton.setVisibility(View.INVISIBLE);
                            });
                        } else {
                            mTimeLineAdapter.swap(timeLineItems);

                            // Clamped because positionDiff can be negative and
                            // findFirstVisibleItemPosition returns -1 when no row is shown.
                            int pos = firstItemPosition + positionDiff;
                            if (pos < 0) {
                                pos = 0;
                            }

                            mLayoutManager.scrollToPositionWithOffset(pos, top);

                            newItemsButton.setVisibility(View.INVISIBLE);
                        }
                    }
                    // Every emission stops a running pull-to-refresh spinner, whichever branch
                    // ran.
                    swipeRefreshLayout.setRefreshing(false);
                })
        );


        // The first loadNewer runs 2 s after resume, and then one runs every 60 s until pause.
        addOnPauseSubscription(Observable.interval(2L, 60L, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(tick -> loadNewer()));


        // RxUtils.visibleScrollableItems is given the scroll events and a supplier of the
        // currently visible polls, and each poll it emits is reported as viewed. An error is
        // logged and ends this reporting until the next resume.
        addOnPauseSubscription(
                RxUtils.visibleScrollableItems(scrollUpdates, () -> getVisibleTimeLineItems().ofType(QuickPollTimeLineItem.class))
                        .subscribe(pollItem -> {
                            keenHelper.reportViewQuickPoll(pollItem.entry);
                        }, throwable -> {
                            Timber.e("What the heck, error while poll reporting");
                        })
        );


        // Works like the poll reporting but for advertisements, each reported with the current
        // attendee id, which can be null.
        addOnPauseSubscription(
                RxUtils.visibleScrollableItems(scrollUpdates, () -> getVisibleTimeLineItems().ofType(Advertisement.class))
                        .subscribe(ad -> {
                            keenHelper.reportAdsView(ad, mTimeLineAdapter.getMyAttendeeId());
                        }, throwable -> {
                            Timber.e("What the heck, error while ads reporting");
                        })
        );

    // Sends the current range on every resume, before any scroll happens.
    updateViewport();
    }

    @Override public void onStop() {
        // Closes the action menu without animation so it is not still open when the fragment comes
        // back.
        actionMenu.close(false);
        super.onStop();
    }

    protected void scrollToTop() {
        // Position 0 is the header row; the toolbar is also shown when one is being tracked.
        mLayoutManager.scrollToPosition(0);
        if (mStateUpdateListener != null) mStateUpdateListener.showToolbar();
    }

    private Observable<TimeLineItem> getVisibleTimeLineItems() {
        // Subtracting the header from layout positions gives adapter indexes, clamped at 0. With
        // positions 0 to 3 visible, the range covers indexes 0 to 2. With an empty adapter, both
        // ends are 0 and the count is 0, so nothing is emitted.
        int firstVisibleItemPosition = Math.max(0, mLayoutManager.findFirstVisibleItemPosition() - HEADERS_COUNT);
        int lastVisibleItemPosition = Math.max(0, mLayoutManager.findLastVisibleItemPosition() - HEADERS_COUNT);
        int len = lastVisibleItemPosition - firstVisibleItemPosition;

        return Observable.range(firstVisibleItemPosition, len + (mTimeLineAdapter.getItemCount() > 0 ? 1 : 0))
                .map(mTimeLineAdapter::getItem);
    }

    private void loadNewer() {
        // lastId is the id of the first content item in adapter order, or null when the list holds
        // none; items of other types are skipped.
        String lastId = Observable.from(mTimeLineAdapter.getItems())
                .ofType(AbstractTimeLineContentItem.class)
                .map(abstractTimeLineContentItem -> abstractTimeLineContentItem.id)
                .toBlocking()
                .firstOrDefault(null);

        // materialize followed by first turns the first item, the completion or an error into a
        // single notification. The spinner therefore stops in every outcome, and the subscription
        // ends after that notification.
        addOnDestroyViewSubscription(timeLineAgregator.loadNewer(lastId)
                .materialize()
                .first()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(t -> swipeRefreshLayout.setRefreshing(false)));
    }

    /**
     * Sends the ids bounding the visible items, with some items ahead, to the aggregator.
     */
    private void updateViewport() {
        // first is clamped at 0 but last is not, so when only the header is visible or nothing is
        // visible, last becomes -1 or -2 and the early return below catches it. For example,
        // visible positions 3 to 7 give indexes 2 to 6 and len 4. The window then runs four items
        // ahead to index 10, or to the last item if there are fewer.
        int firstVisibleItemPosition = Math.max(0, mLayoutManager.findFirstVisibleItemPosition() - HEADERS_COUNT);
        int lastVisibleItemPosition = mLayoutManager.findLastVisibleItemPosition() - HEADERS_COUNT;
        int len = lastVisibleItemPosition - firstVisibleItemPosition;

        int lastVisibleOrAhead = Math.min(lastVisibleItemPosition + len, mTimeLineAdapter.getItemCount() - 1);

        if (firstVisibleItemPosition < 0 || lastVisibleOrAhead < firstVisibleItemPosition) {
            return;
        }

        Observable<TimeLineItem> viewport = Observable.from(mTimeLineAdapter.getItems())
                .skip(firstVisibleItemPosition)
                .take(lastVisibleOrAhead - firstVisibleItemPosition + 1);

        BlockingObservable<String> anchors = viewport.ofType(AbstractTimeLineContentItem.class)
                .map(abstractTimeLineContentItem -> abstractTimeLineContentItem.id)
                .toBlocking();

        // firstId is null at the top of the list and otherwise the first content id in the window.
        // lastId is the last content id in the window, or null if the window holds no content
        // item.
        String firstId = firstVisibleItemPosition == 0 ? null : anchors.firstOrDefault(null);
        String lastId = anchors.lastOrDefault(null);

        timeLineAgregator.updateItems(firstId, lastId);
    }

    @Override
    public void disableSwipeToRefresh(boolean disable) {
        // Only a real change touches the layout, so a repeated call with the same value does
        // nothing.
        if (swipeDisabled != disable) {
            swipeDisabled = disable;
            Timber.d("disable swipe to refresh, %b", disable);
            swipeRefreshLayout.setEnabled(!swipeDisabled);
        }
    }

    @Override
    public String getTitle(Context context) {
        return context.getString(R.string.timeline);
    }

    @Override
    public boolean isNotificationMenuVisible() {
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Timber.d("onActivityResult, data = %s", data);
        super.onActivityResult(requestCode, resultCode, data);
        // The picked image path arrives as a string extra and is passed to the compose screen as a
        // file Uri.
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_IMAGE) {
            getBaseActivity().switchContent(SendMessageFragment.newInstance(Uri.fromFile(new File(
                            data.getStringExtra("PhotoActivity.RESULT_IMAGE_PATH")))
            ));
        }
    }

    /**
     * Slides the activity's toolbar up as the list scrolls down and back down as it scrolls up,
     * keeping the translation between -toolbarHeight and 0.
     */
    private class ToolbarsStateUpdateListener extends RecyclerView.OnScrollListener {

        /**
         * False only after scrolling stopped with the toolbar fully hidden; the next scroll then
         * snaps the toolbar by animation.
         */
        private boolean controlsVisible;
        private Toolbar toolbar;
        private int toolbarHeight;
        /**
         * Sum of dy since the listener was created, no longer added to once it reaches
         * toolbarHeight. The toolbar does not move until that point.
         */
        private int totalDy = 0;
        private float currentHeaderTranslationY = 0;

        ToolbarsStateUpdateListener(Toolbar toolbarView, int toolbarHeight) {
            controlsVisible = true;
            this.toolbar = toolbarView;
            this.toolbarHeight = toolbarHeight;
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            toolbar.animate().cancel();

            // Clamped at the bounds, and otherwise moved by half of dy using integer division, so
            // a dy of 1 moves nothing. With a toolbarHeight of 112 and a translation of 0, dy 20
            // gives -10. From -10, dy -30 would give 20, which is clamped to 0.
            if (currentHeaderTranslationY - dy < -toolbarHeight) {
                currentHeaderTranslationY = -toolbarHeight;
            } else if (currentHeaderTranslationY - dy > 0) {
                currentHeaderTranslationY = 0;
            } else {
                currentHeaderTranslationY -= dy / 2;
            }

            if (totalDy < toolbarHeight) {
                totalDy = totalDy + dy;
            }

            // toolbar should be visible only if scrolled over the height of toolbar
            if (totalDy >= toolbarHeight) {
                if (!controlsVisible) {
                    // After a full hide, the toolbar snaps to the nearer end: with a 112 px
                    // toolbar, a translation above -56 shows it and anything else hides it.
                    if (currentHeaderTranslationY > -toolbarHeight / 2) {
                        showToolbar();
                    } else {
                        hideToolbar();
                    }
                    controlsVisible = true;
                } else {
                    toolbar.setTranslationY(currentHeaderTranslationY);
                    recyclerView.setPadding(0, 0, 0, 0);
                }
            }
        }

        public void showToolbar() {
            currentHeaderTranslationY = 0;
            // Resets the tracked translation first, so later scrolls start from a shown toolbar.
            toolbar.animate().translationY(0).setInterpolator(new DecelerateInterpolator()).setDuration(20).start();
        }

        public void hideToolbar() {
            currentHeaderTranslationY = -toolbarHeight;
            toolbar.animate().translationY(currentHeaderTranslationY - 0.2f)
                    .setInterpolator(new AccelerateInterpolator())
                    .setDuration(20).start();
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                // Only a translation of exactly -toolbarHeight counts as hidden, and both
                // hideToolbar and the clamp in onScrolled produce that value.
                controlsVisible = Math.abs(currentHeaderTranslationY) < toolbarHeight;
            }
        }
    }

    @Override
    public void injectMembers(AppStageComponent appStageComponent) {
        // Fills the @Inject fields above from the given component.
        appStageComponent.inject(this);
    }

    public void updateFailedPosts(List<FailedAction> list) {
        // The strip is rebuilt from scratch on each call; without an activity it is left empty.
        failedPostsLayout.removeAllViews();
        if (getActivity() != null) {
            LayoutInflater layoutInflater = LayoutInflater.from(getActivity());

            for (final FailedAction failedAction : list) {
                try {
                    View view = layoutInflater.inflate(R.layout.adapter_item_failed_post, failedPostsLayout, false);

                    TextView textView = (TextView) view.findViewById(R.id.text);
                    ImageView cancelBtn = (ImageView) view.findViewById(R.id.btn_cancel);

                    textView.setText(failedAction.text);
                    // Tapping the text retries the post and the cancel button cancels it. A row
                    // that fails to inflate or bind is logged and skipped while the remaining rows
                    // are still added.
                    textView.setOnClickListener(v -> failedAction.retry.call());
                    cancelBtn.setOnClickListener(v -> failedAction.cancel.call());

                    failedPostsLayout.addView(view);
                } catch (Exception ex) {
                    Timber.e(ex, "Can not add failed post");
                }
            }
        }
    }

}
