/*
 * Tests the app's left menu, which lists joined events. eventRow finds an event's position in the
 * menu list, and appScreen logs in and waits until the joined event e1 is listed. One test opens
 * the event from its row. The other goes back from the event screen to the list and leaves the
 * event through its row, then checks the attendee record and the stored checkout entries on the
 * server.
 */
package com.brivivel.android.app.fragments;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.brivivel.android.app.activities.MainActivity;
import com.brivivel.android.app.activities.base.BaseAppActivity;
import com.brivivel.android.app.providers.ReactiveDataFacade;
import com.brivivel.confg1yg6x.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The left menu of the app: the row of a joined event opens it; its leave button
 * checks out; an event goes back to the events list.
 */
public class EventMenuTest extends EventsTestBase {

    /** The menu position of my joined event's row, or -1. */
    private static int eventRow(MainActivity main, String eventId) {
        // Rows that are not event entries are skipped. With no adapter yet, the result is -1,
        // which lets waitUntil poll until the menu fills.
        ListAdapter adapter = ((ListView) main.findViewById(R.id.menu_list_view)).getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            if (item instanceof ReactiveDataFacade.EventCardTuple
                    && eventId.equals(((ReactiveDataFacade.EventCardTuple) item).first.id)) {
                return i;
            }
        }
        return -1;
    }

    private static MainActivity appScreen() throws Exception {
        login("anna@example.com", "secret1");
        // Built without an intent, the activity opens on the general screen rather than inside an
        // event.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitUntil(() -> eventRow(main, "e1") >= 0);
        return main;
    }

    @Test
    public void joinedEventsRowOpensTheEventInANewTask() throws Exception {
        MainActivity main = appScreen();
        ListView menu = (ListView) main.findViewById(R.id.menu_list_view);
        int row = eventRow(main, "e1");

        // The row is clicked by position alone, with no row view passed.
        menu.performItemClick(null, row, row);

        Intent opened = nextStarted(main);
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("e1", opened.getStringExtra("BaseAppActivity.eventId"));
        // The event opens in a new task and is remembered in the app preferences.
        assertTrue((opened.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertTrue(appPreferences().getAll().toString().contains("e1"));
    }

    @Test
    public void backFromTheEventThenLeaveItFromItsRow() throws Exception {
        login("anna@example.com", "secret1");
        Intent inEvent = new Intent();
        // Puts the app id and event id into the intent, so the activity opens inside e1.
        BaseAppActivity.putArgs(inEvent, APP_ID, "e1");
        ActivityController<MainActivity> event = Robolectric.buildActivity(MainActivity.class, inEvent).setup();
        waitUntil(() -> content(event.get()) instanceof TimeLineFragment);
        event.get().findViewById(R.id.back_to_events_list_container).performClick();
        // The back click starts two activities in turn. The first is handed back to the event
        // screen as a new intent, and the second builds the list screen below.
        event.newIntent(nextStarted(event.get()));
        MainActivity main = Robolectric.buildActivity(MainActivity.class, nextStarted(event.get())).setup().get();
        waitUntil(() -> content(main) instanceof EventsListFragment && eventRow(main, "e1") >= 0);

        ListView menu = (ListView) main.findViewById(R.id.menu_list_view);
        // Builds the row's view straight from the adapter to reach its leave button.
        menu.getAdapter().getView(eventRow(main, "e1"), null, menu).findViewById(R.id.menu_event_leave).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        // The confirmation question names the event by its title.
        assertEquals(main.getString(R.string.leaving_confirmation_question, "Spring Summit"), latestDialogMessage());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        waitUntil(() -> eventRow(main, "e1") < 0);
        // Leaving sets checkedIn to false on the server and stores exactly one checkout entry
        // under the app id.
        assertEquals("false", server.state().at("/attendees/e1/0/checkedIn").asText());
        waitUntil(() -> server.state().at("/keen/" + APP_ID + "/checkout").size() == 1);
    }
}
