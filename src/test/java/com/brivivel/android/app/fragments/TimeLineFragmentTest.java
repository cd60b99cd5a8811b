/*
 * Tests the timeline fragment of event e1 against server data. It covers the adapter's 14 items
 * with the newest first and an ad at item 2, and the new-items button that holds back a newer post
 * while the list is scrolled. It also covers reporting an ad seen again and a post sent from
 * MainActivity's action button. New posts are written into the server state directly and fetched
 * through the refresh listener. Scroll positions are confirmed through the layout manager before
 * the next step.
 */
package com.brivivel.android.app.fragments;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.brivivel.android.app.activities.MainActivity;
import com.brivivel.android.app.activities.ModalEventActivity;
import com.brivivel.android.app.activities.base.BaseAppActivity;
import com.brivivel.android.app.adapters.timeline.TimeLineAdapter;
import com.brivivel.android.app.fragments.create_post.SendMessageFragment;
import com.brivivel.android.app.model.ads.Advertisement;
import com.brivivel.android.app.model.timeline.UserTimelineContent;
import com.brivivel.android.app.timeline.TimelineTestBase;
import com.brivivel.confg1yg6x.R;
import com.fasterxml.jackson.databind.node.ObjectNode;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The timeline on the screen: header, then the posts newest first with ads; a newer post shows the new-items button. */
public class TimeLineFragmentTest extends TimelineTestBase {

    /**
     * Appends a visible post to e1's timeline, numbered with the next value of the shared "seq"
     * counter.
     */
    private static void addServerPost(String text) {
        server.state().update(root -> {
            // A missing seq reads as 0, so the first post added this way gets the number 1.
            long n = root.path("seq").asLong() + 1;
            root.put("seq", n);
            // The number is padded to twelve digits and used as both id and rev, and the raw
            // number becomes createdAt; for example 113 gives 000000000113.
            String id = String.format("%012d", n);
            ObjectNode post = root.with("timeline").withArray("e1").addObject();
            post.put("id", id).put("rev", id).put("type", "post").put("createdAt", n);
            post.putObject("attrs").put("text", text);
            post.putObject("hidden").put("status", false);
        });
    }

    /** What the swipe gesture calls. */
    private static void pullToRefresh(TimeLineFragment fragment) throws Exception {
        // Calls the listener held in the private mListener field, the one the swipe gesture
        // reaches, without changing the refreshing state.
        java.lang.reflect.Field listener = fragment.swipeRefreshLayout.getClass().getDeclaredField("mListener");
        listener.setAccessible(true);
        ((android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener) listener.get(fragment.swipeRefreshLayout)).onRefresh();
    }

    /** The event's timeline in a screen of its own, once its 14 items are shown. */
    private TimeLineFragment openTimeline() {
        ModalEventActivity activity = Robolectric.buildActivity(ModalEventActivity.class,
                ModalEventActivity.intent(context, "confg1yg6x", "e1", TimeLineFragment.newInstance()))
                .setup().visible().get();
        TimeLineFragment fragment = (TimeLineFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.content_frame);
        // The count includes the ad item. The tests start only once all 14 items are in
        // mTimeLineAdapter.
        waitFor(() -> fragment.mTimeLineAdapter.getItemCount() == 14);
        return fragment;
    }

    @Test
    public void readTimelineAndSeeNewItems() throws Exception {
        TimeLineFragment fragment = openTimeline();
        TimeLineAdapter adapter = fragment.mTimeLineAdapter;
        // The RecyclerView's adapter reports one row more than mTimeLineAdapter because of the
        // header row, so item i sits at row i + 1.
        assertEquals(15, fragment.recyclerView.getAdapter().getItemCount());
        // Item 0 is the newest post, 000000000112.
        assertEquals("000000000112", adapter.getItem(0).getId());
        assertTrue(adapter.getItem(2) instanceof Advertisement);

        // scrolled down, a newer post waits behind the new-items button
        fragment.recyclerView.scrollToPosition(12);
        waitFor(() -> fragment.mLayoutManager.findFirstVisibleItemPosition() > 0);
        addServerPost("Breaking news");
        pullToRefresh(fragment);
        waitFor(() -> fragment.newItemsButton.getVisibility() == View.VISIBLE);
        // The new post is held back, so item 0 stays the same until the button is pressed.
        assertEquals("000000000112", adapter.getItem(0).getId());

        fragment.newItemsButton.performClick();
        // Pressing hides the button and puts the waiting post at item 0.
        assertEquals(View.INVISIBLE, fragment.newItemsButton.getVisibility());
        assertEquals("Breaking news", ((UserTimelineContent) adapter.getItem(0)).attrs.get("text"));
    }

    /** An ad scrolled back into view is reported as seen. */
    @Test
    public void adScrolledIntoViewIsReported() {
        TimeLineFragment fragment = openTimeline();

        fragment.recyclerView.scrollToPosition(14);
        // Scrolls past the ad first, so scrolling back brings it into view again.
        waitFor(() -> fragment.mLayoutManager.findFirstVisibleItemPosition() > 3);
        // the ad is item 2, so row 3 after the header
        fragment.recyclerView.scrollToPosition(3);
        // Any entry under /keen/ for this app id and view_ad on the server counts as the report.
        waitFor(() -> server.state().at("/keen/" + APP_ID + "/view_ad").size() > 0);
    }

    /** A post sent from the action button while the list is scrolled down waits behind the button, below the toolbar. */
    @Test
    public void newPostFromTheActionButtonIsReachedThroughTheButtonBelowTheToolbar() throws Exception {
        // putArgs gives MainActivity the app id and event e1, as the app passes them.
        Intent intent = new Intent(context, MainActivity.class);
        BaseAppActivity.putArgs(intent, APP_ID, "e1");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().visible().get();
        // The content fragment can change while the activity starts, so both its type and its item
        // count are waited for.
        waitFor(() -> content(activity) instanceof TimeLineFragment
                && ((TimeLineFragment) content(activity)).mTimeLineAdapter.getItemCount() == 14);
        TimeLineFragment fragment = (TimeLineFragment) content(activity);
        fragment.recyclerView.scrollToPosition(12);
        waitFor(() -> fragment.mLayoutManager.findFirstVisibleItemPosition() > 0);

        // The action button swaps the content to SendMessageFragment. After sending, the same
        // timeline fragment instance must be back with the button visible.
        fragment.getView().findViewById(R.id.post_message_button).performClick();
        waitFor(() -> content(activity) instanceof SendMessageFragment);
        ((TextView) content(activity).getView().findViewById(R.id.message_text)).setText("From the action button");
        ((SendMessageFragment) content(activity)).sendMessage();
        waitFor(() -> content(activity) == fragment && fragment.newItemsButton.getVisibility() == View.VISIBLE);

        // getLocationInWindow fills x at index 0 and y at index 1. The button's top must be at or
        // below the toolbar's bottom edge, the toolbar's y plus its height.
        int[] button = new int[2];
        int[] toolbar = new int[2];
        fragment.newItemsButton.getLocationInWindow(button);
        activity.getToolbar().getLocationInWindow(toolbar);
        assertTrue(button[1] >= toolbar[1] + activity.getToolbar().getHeight());
        fragment.newItemsButton.performClick();
        assertEquals("From the action button", ((UserTimelineContent) fragment.mTimeLineAdapter.getItem(0)).attrs.get("text"));
    }

    private static Fragment content(FragmentActivity activity) {
        // Runs pending transactions first, so a content switch that was just committed is already
        // in content_frame when it is looked up.
        activity.getSupportFragmentManager().executePendingTransactions();
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }
}
