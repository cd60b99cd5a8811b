/*
 * Posts through the stage's LocalTimelineManager and looks for the result with serverPost in the
 * e1 timeline. Refusal is provoked by setting isBanned on the first e1 attendee in the server
 * state. Refused posts arrive through getFakeUpdates as FailedAction items with retry and cancel
 * actions.
 */
package com.brivivel.android.app.timeline;

import com.brivivel.android.app.providers.timeline.FailedAction;
import com.brivivel.android.app.providers.timeline.LocalTimelineManager;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

/** A text post reaches the server; one the server refuses is offered for retry or cancel. */
public class PostTest extends TimelineTestBase {

    /**
     * On each update the subscription clears and refills this list under its lock, so it holds the
     * latest failed list.
     */
    private final List<FailedAction> failed = new ArrayList<>();

    private void setBanned(boolean banned) {
        server.state().update(root -> ((com.fasterxml.jackson.databind.node.ObjectNode)
                root.path("attendees").path("e1").get(0)).put("isBanned", banned));
    }

    @Test
    public void postReachesServer() {
        LocalTimelineManager manager = component.localTimelineManager();
        manager.createPost("Hello from the test", Collections.emptyList(), Collections.emptyList());
        waitFor(() -> serverPost("Hello from the test") != null);
        assertEquals("a1", serverPost("Hello from the test").path("owner").path("id").asText());
    }

    @Test
    public void refusedPostCanBeRetriedOrCancelled() {
        LocalTimelineManager manager = component.localTimelineManager();
        manager.getFakeUpdates().subscribe(list -> {
            synchronized (failed) {
                failed.clear();
                failed.addAll(list);
            }
        });
        setBanned(true);
        manager.createPost("first try", Collections.emptyList(), Collections.emptyList());
        manager.createPost("dropped", Collections.emptyList(), Collections.emptyList());
        // Both posts fail while the ban is on. The order of the list is not relied on, so the next
        // lines pick each post by its text.
        waitFor(() -> failed.size() == 2);

        setBanned(false);
        FailedAction first = failed.get(0).text.equals("first try") ? failed.get(0) : failed.get(1);
        FailedAction dropped = first == failed.get(0) ? failed.get(1) : failed.get(0);
        // Retry runs after the ban is lifted, so the repeat is accepted. Cancel drops the other
        // post, which must never reach the server.
        first.retry.call();
        dropped.cancel.call();
        waitFor(() -> serverPost("first try") != null && failed.isEmpty());
        assertNotNull(serverPost("first try"));
        assertNull(serverPost("dropped"));
    }
}
