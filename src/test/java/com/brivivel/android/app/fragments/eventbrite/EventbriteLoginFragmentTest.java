package com.brivivel.android.app.fragments.eventbrite;

import android.app.Activity;
import android.content.Intent;

import com.brivivel.android.app.activities.MainActivity;
import com.brivivel.android.app.activities.ModalActivity;
import com.brivivel.android.app.activities.ModalEventActivity;
import com.brivivel.android.app.fragments.EventsTestBase;
import com.brivivel.android.app.model.eventbrite.EventbriteAttendee;
import com.brivivel.confg1yg6x.R;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 7: a ticket verified by email and order id, from an event's card and from the splash screen
 * of a single-event app; a used or unknown order is refused.
 */
public class EventbriteLoginFragmentTest extends EventsTestBase {

    private static EventbriteLoginFragment enter(Activity activity, String email, String orderId) {
        EventbriteLoginFragment login = content((android.support.v4.app.FragmentActivity) activity);
        login.emailEditText.setText(email);
        login.orderIdEditText.setText(orderId);
        activity.findViewById(R.id.login_button).performClick();
        return login;
    }

    private static void eventbriteEvent() {
        card("e2", c -> c.with("ticketing").put("eventId", "eb2").put("settingsRequireLogin", true));
    }

    @Test
    public void validOrderGoesBackToTheCardWithItsAttendee() throws Exception {
        eventbriteEvent();
        order("eb2", "dana@example.com", "O-7", "BC-7", null);
        ModalActivity activity = show(EventbriteLoginFragment.newInstance("e2"), null);

        enter(activity, "dana@example.com", "O-7");
        waitUntil(activity::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals("verified", result.getStringExtra(EventbriteLoginFragment.PARAM_EVENTBRITE_STATUS));
        EventbriteAttendee attendee = result.getParcelableExtra(EventbriteLoginFragment.PARAM_EVENTBRITE_ATTENDEE);
        assertEquals("BC-7", attendee.barcode);
    }

    @Test
    public void usedOrUnknownOrderIsRefused() throws Exception {
        eventbriteEvent();
        order("eb2", "dana@example.com", "O-8", "BC-8", "p3");
        ModalActivity activity = show(EventbriteLoginFragment.newInstance("e2"), null);

        enter(activity, "dana@example.com", "O-8");
        waitUntil(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() != null);
        assertEquals(string(R.string.ticket_allready_used_eventbrite_message), latestDialogMessage());

        enter(activity, "dana@example.com", "O-404");
        waitUntil(() -> latestToast() != null);
        assertEquals("Order not found", latestToast());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void splashTicketCheckStoresTheAttendeeAndGoesOn() throws Exception {
        server.state().update(root -> ((com.fasterxml.jackson.databind.node.ObjectNode) root.at("/configs/s_" + APP_ID + "/data/ticketing"))
                .put("eventId", "ebA").put("settingsRequireLogin", true));
        order("ebA", "dana@example.com", "O-1", "BC-1", null);
        ModalEventActivity activity = showEvent(EventbriteLoginFragment.newInstance("s_" + APP_ID), "s_" + APP_ID);

        enter(activity, "dana@example.com", "O-1");
        waitUntil(activity::isFinishing);

        Intent next = nextStarted(activity);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        EventbriteAttendee stored = EventbriteAttendee.readFromPrefs(appPreferences(), mapper());
        assertEquals("O-1", stored.orderId);
    }
}
