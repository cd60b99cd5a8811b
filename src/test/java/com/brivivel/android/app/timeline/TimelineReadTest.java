/*
 * Reads the e1 timeline through TimeLineAgregator. The latest emitted list is kept in a volatile
 * field that the subscription writes and the test polls. addServerPosts appends posts to the
 * server state with ids taken from a shared counter. The ids are zero-padded to 12 digits so that
 * string order matches numeric order, which the newest-first check relies on.
 */
package com.brivivel.android.app.timeline;

import com.brivivel.android.app.model.ads.Advertisement;
import com.brivivel.android.app.model.timeline.TimeLineItem;
import com.brivivel.android.app.model.timeline.quickpoll.QuickPollTimeLineItem;
import com.brivivel.android.app.providers.timeline.TimeLineAgregator;
import com.fasterxml.jackson.databind.node.ObjectNode;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The timeline is newest first with polls and ads; newer and older pages are loaded. */
public class TimelineReadTest extends TimelineTestBase {

    private volatile List<TimeLineItem> shown = new ArrayList<>();

    private void addServerPosts(int count) {
        server.state().update(root -> {
            for (int i = 0; i < count; i++) {
                // seq is read and bumped for each post, so ids keep rising across calls. For
                // example, seq 101 gives id 000000000102.
                long n = root.path("seq").asLong() + 1;
                root.put("seq", n);
                String id = String.format("%012d", n);
                ObjectNode post = root.with("timeline").withArray("e1").addObject();
                post.put("id", id).put("rev", id).put("type", "post").put("createdAt", n);
                post.putObject("attrs").put("text", "post " + id);
                post.putObject("hidden").put("status", false);
            }
        });
    }

    private String lastContentId() {
        for (int i = shown.size() - 1; i >= 0; i--) {
            // Ads are skipped because paging needs the id of the last real item.
            if (!(shown.get(i) instanceof Advertisement)) return shown.get(i).getId();
        }
        return null;
    }

    private boolean showsPoll() {
        for (TimeLineItem item : shown) {
            if (item instanceof QuickPollTimeLineItem) return true;
        }
        return false;
    }

    @Test
    public void newestFirstWithPollsAdsAndPaging() {
        addServerPosts(25);
        TimeLineAgregator agregator = component.timeLineAgregator();
        Subscription s = agregator.agregate().subscribe(items -> shown = items);
        // a first page of 20 posts, with the two ads at their positions
        waitFor(() -> shown.size() == 22);
        // seq is the last id given out, so the first shown item must be the newest post.
        String newest = server.state().at("/seq").asText();
        assertEquals(String.format("%012d", Long.parseLong(newest)), shown.get(0).getId());
        assertTrue(shown.get(2) instanceof Advertisement);
        assertTrue(shown.get(6) instanceof Advertisement);
        for (int i = 1; i < shown.size(); i++) {
            // Pairs that touch an ad are skipped. Every other neighbouring pair must fall in
            // strictly descending id order.
            if (shown.get(i) instanceof Advertisement || shown.get(i - 1) instanceof Advertisement) continue;
            assertTrue(shown.get(i - 1).getId().compareTo(shown.get(i).getId()) > 0);
        }

        // the end of the list in view: the next older page comes, with the seeded quick poll
        agregator.updateItems(null, lastContentId());
        // The poll is not among the posts added here, so it shows only once the older page
        // arrives.
        waitFor(this::showsPoll);

        // a newer post comes with loadNewer from the newest known id
        addServerPosts(1);
        agregator.loadNewer(shown.get(0).getId());
        // Waits until the post just added, whose id is the current seq, heads the list.
        waitFor(() -> shown.get(0).getId().equals(String.format("%012d", server.state().at("/seq").asLong())));
        s.unsubscribe();
    }
}
