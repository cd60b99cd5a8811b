/*
 * Builds a ModalEventActivity showing a post-details fragment and hosts a TimeLineAdapter in it.
 * One view holder is bound for the quick poll stored at position 4 of the server's e1 timeline. A
 * click on the second option sends the vote. Once the poll item records it, the same holder is
 * bound again to read the result text.
 */
package com.brivivel.android.app.timeline;

import android.support.v7.widget.RecyclerView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivivel.android.app.activities.ModalEventActivity;
import com.brivivel.android.app.activities.base.BaseAppActivity;
import com.brivivel.android.app.adapters.timeline.SocialAdapterContainer;
import com.brivivel.android.app.adapters.timeline.TimeLineAdapter;
import com.brivivel.android.app.fragments.PostDetailsFragment;
import com.brivivel.android.app.model.timeline.AbstractTimeLineContentItem;
import com.brivivel.android.app.model.timeline.quickpoll.QuickPollTimeLineItem;
import com.brivivel.confg1yg6x.R;
import com.fasterxml.jackson.databind.ObjectMapper;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A vote on a timeline quick poll reaches the server and the poll then shows the result. */
public class PollTest extends TimelineTestBase {

    @Test
    public void voteShowsResult() throws Exception {
        ModalEventActivity activity = Robolectric.buildActivity(ModalEventActivity.class,
                ModalEventActivity.intent(context, "confg1yg6x", "e1", PostDetailsFragment.newInstance("000000000101", false)))
                .setup().get();
        // The container ignores swipe-to-refresh changes and hands the adapter the activity.
        TimeLineAdapter adapter = new TimeLineAdapter(new SocialAdapterContainer() {
            @Override public void disableSwipeToRefresh(boolean disable) { }

            @Override public BaseAppActivity getBaseActivity() {
                return activity;
            }
        });
        // The item is read through the base type, so the JSON's own data must pick
        // QuickPollTimeLineItem, or the cast fails.
        QuickPollTimeLineItem poll = (QuickPollTimeLineItem) new ObjectMapper().readValue(
                server.state().at("/timeline/e1/4").toString(), AbstractTimeLineContentItem.class);
        adapter.swap(Collections.singletonList(poll));
        // A plain FrameLayout on the activity serves as the parent for inflating the holder.
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(activity), adapter.getItemViewType(0));
        adapter.onBindViewHolder((TimeLineAdapter.Holder) holder, 0);
        LinearLayout options = (LinearLayout) holder.itemView.findViewById(R.id.poll_options);
        // Child 1 of the options layout is the second option, Engineering. The server check below
        // reads the same option at index 1.
        assertEquals("Engineering", ((TextView) options.getChildAt(1)).getText().toString());

        options.getChildAt(1).performClick();
        // The click has reached the item once its voted field reads 2. After that, the server's
        // count for option 1 must read 3.
        waitFor(() -> poll.entry.voted == 2);
        assertEquals(3, server.state().at("/timeline/e1/4/entry/options/1/votes").asInt());

        // Binding the same holder again redraws the options with the vote recorded. The same child
        // should now show its share, 75%.
        adapter.onBindViewHolder((TimeLineAdapter.Holder) holder, 0);
        String result = ((TextView) options.getChildAt(1)).getText().toString();
        assertTrue(result, result.contains("Engineering") && result.contains("75%"));
    }
}
