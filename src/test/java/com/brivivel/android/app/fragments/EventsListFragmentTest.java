/*
 * Drives the events list screen inside a ModalActivity and reads back which event ids its adapter
 * shows, in adapter order. Each test opens the list and waits for the adapter to fill before
 * comparing ids. The first test also taps a row and builds the activity that tap started, to check
 * the card fragment it carries. The second adds a checked-in attendee to event e3 and logs in
 * before opening the list.
 */
package com.brivivel.android.app.fragments;

import android.widget.ListView;

import com.brivivel.android.app.activities.ModalActivity;
import com.brivivel.android.app.providers.ReactiveDataFacade;
import com.brivivel.confg1yg6x.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

/**
 * The events of the multi-event app; a hidden event only once attended; a tap opens the card.
 */
public class EventsListFragmentTest extends EventsTestBase {

    /**
     * Casts each adapter item to an EventCardTuple and keeps the id of its first element, so the
     * returned ids follow adapter positions from 0 upward.
     */
    private static List<String> shownIds(ListView list) {
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            ids.add(((ReactiveDataFacade.EventCardTuple) list.getAdapter().getItem(i)).first.id);
        }
        return ids;
    }

    @Test
    public void listsPublicEventsAndOpensOnesCard() throws Exception {
        ModalActivity activity = show(EventsListFragment.newInstance(), null);
        ListView list = (ListView) activity.findViewById(R.id.list);
        // The adapter may be null or empty right after setup, so the assertions wait until it
        // holds at least one row.
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);

        assertEquals(java.util.Arrays.asList("e1", "e2"), shownIds(list));

        // Position 1 is the second row, e2. Clicking it starts an activity, which is then rebuilt
        // from the recorded intent so its content fragment can be inspected.
        list.getAdapter().getView(1, null, list).performClick();
        EventCardFragment card = content(Robolectric.buildActivity(ModalActivity.class, nextStarted(activity)).setup().get());
        assertEquals("e2", card.selectedEventId);
    }

    @Test
    public void hiddenEventShowsOnceAttended() throws Exception {
        // The attendee is stored under e3 with checkedIn true and profile p1. This happens before
        // the login and before the list opens, and the assertion then expects e3 after e1 and e2.
        server.state().update(root -> root.with("attendees").withArray("e3").addObject()
                .put("id", "a9").put("rev", "000000000099").put("checkedIn", true)
                .putObject("profile").put("id", "p1"));
        login("anna@example.com", "secret1");

        ModalActivity activity = show(EventsListFragment.newInstance(), null);
        ListView list = (ListView) activity.findViewById(R.id.list);
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);

        assertEquals(java.util.Arrays.asList("e1", "e2", "e3"), shownIds(list));
    }
}
