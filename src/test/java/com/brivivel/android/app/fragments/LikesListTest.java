/*
 * Checks the likes list screen for one post. The first test gives the server three likes and opens
 * the screen in a ModalEventActivity with the same three attendee ids. It then compares the
 * AttendeeAdapter order and the unlike done through the menu item with the server data. The second
 * test makes the post-thread RPC fail during a pull-to-refresh and checks that the spinner stops,
 * no exception escapes the thread and the rows stay.
 */
package com.brivivel.android.app.fragments;

import android.view.MenuItem;

import com.brivivel.android.app.activities.ModalEventActivity;
import com.brivivel.android.app.adapters.AttendeeAdapter;
import com.brivivel.android.app.timeline.TimelineTestBase;
import com.brivivel.confg1yg6x.R;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Who liked a post — me first, then by name; the menu item takes my like back. */
public class LikesListTest extends TimelineTestBase {

    /**
     * The twelve-digit id of the post whose likes are listed, also used as the key under "likes"
     * in the server data.
     */
    private static final String POST = "000000000102";

    @Test
    public void likersMeFirstThenByNameAndUnlike() {
        server.state().update(root -> {
            // putArray replaces any likes the seed held for this post, so the post starts with
            // exactly these three.
            ArrayNode likes = root.with("likes").putArray(POST);
            // The likes are stored in the order a3, a2, a1, so the screen order checked below
            // cannot come from the storage order.
            for (String attendee : new String[]{"a3", "a2", "a1"}) {
                ObjectNode like = likes.addObject().put("id", "like-" + attendee).put("ownerId", attendee);
                // Each like starts with hidden.status false. The unlike is later read back as that
                // flag turning true.
                like.putObject("hidden").put("status", false);
            }
        });
        ModalEventActivity activity = Robolectric.buildActivity(ModalEventActivity.class,
                ModalEventActivity.intent(context, "confg1yg6x", "e1",
                        new LikesListFragmentBuilder(false, POST, new ArrayList<>(Arrays.asList("a3", "a2", "a1"))).build()))
                .setup().get();
        LikesListFragment fragment = (LikesListFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.content_frame);
        AttendeeAdapter adapter = (AttendeeAdapter) fragment.mRecyclerView.getAdapter();
        waitFor(() -> adapter.getItemCount() == 3);
        // a1 is my own like and comes first. The other two follow by name: Ben Cole, then Carla
        // Diaz.
        assertEquals("a1", adapter.getItem(0).id);
        assertEquals("Ben Cole", adapter.getItem(1).getSafeName());
        assertEquals("Carla Diaz", adapter.getItem(2).getSafeName());

        MenuItem like = new RoboMenuItem(R.id.like);
        // onOptionsItemSelected returns true for the like item. The removal of my row is waited
        // for, not assumed to be immediate.
        assertTrue(fragment.onOptionsItemSelected(like));
        waitFor(() -> adapter.getItemCount() == 2);
        // Index 2 is a1's like, the third one stored above. It is now marked hidden on the server
        // rather than removed.
        assertTrue(server.state().at("/likes/" + POST + "/2/hidden/status").asBoolean());
    }

    @Test
    public void failedRefreshEndsTheSpinnerAndKeepsTheList() throws Exception {
        java.util.List<Throwable> crashes = new ArrayList<>();
        // Exceptions that reach this thread's handler are collected instead of ending the run, so
        // a crash in the refresh path shows up in the assertion below.
        Thread.currentThread().setUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        ModalEventActivity activity = Robolectric.buildActivity(ModalEventActivity.class,
                ModalEventActivity.intent(context, "confg1yg6x", "e1",
                        new LikesListFragmentBuilder(false, POST, new ArrayList<>(Arrays.asList("a2", "a3"))).build()))
                .setup().get();
        LikesListFragment fragment = (LikesListFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.content_frame);
        waitFor(() -> fragment.mRecyclerView.getAdapter().getItemCount() == 2);
        // From here on, every post-thread fetch answers with a 500 error.
        server.rpc("fetchTimelinePostThread", call -> {
            throw new com.brivivel.stub.backend.RpcException(500, "down");
        });

        // The spinner is set first. Then the listener is called from SwipeRefreshLayout's private
        // mListener field, which is what the swipe gesture reaches, because setRefreshing alone
        // does not call the listener.
        fragment.mSwipeRefreshLayout.setRefreshing(true);
        java.lang.reflect.Field listener = android.support.v4.widget.SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener) listener.get(fragment.mSwipeRefreshLayout)).onRefresh();
        // The wait ends on either a stopped spinner or a collected crash, so a crash also stops
        // it.
        waitFor(() -> !fragment.mSwipeRefreshLayout.isRefreshing() || !crashes.isEmpty());
        // Clears the handler so later code on this thread no longer adds to this list.
        Thread.currentThread().setUncaughtExceptionHandler(null);
        // Comparing the string form puts any collected exceptions into the failure message.
        assertEquals("[]", crashes.toString());
        assertEquals(2, fragment.mRecyclerView.getAdapter().getItemCount());
    }
}
