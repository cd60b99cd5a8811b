/*
 * Drives the ticket login fragment through enter, which fills its email and order fields and
 * presses its button, and then watches where the app goes. From an event card, a matching unused
 * order finishes the activity with the verified status and the attendee; a used order opens a
 * dialog and an unknown one shows a toast. From the app's own config, "s_" plus the app id, the
 * attendee is stored in preferences and MainActivity starts. The single-app test chains splash,
 * ticket, main and sign-up screens, each built from the intent the previous one started, and
 * checks that the backend ties the order and the checked-in attendee to the new profile.
 */
package com.brivivel.android.app.fragments.eventbrite;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.brivivel.android.app.activities.MainActivity;
import com.brivivel.android.app.activities.ModalActivity;
import com.brivivel.android.app.activities.ModalEventActivity;
import com.brivivel.android.app.activities.SplashActivity;
import com.brivivel.android.app.fragments.EventsTestBase;
import com.brivivel.android.app.fragments.TimeLineFragment;
import com.brivivel.android.app.model.eventbrite.EventbriteAttendee;
import com.brivivel.confg1yg6x.R;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A ticket verified by email and order id, from an event's card and from the splash screen
 * of a single-event app; a used or unknown order is refused. A single-event app's ticket checks in
 * the profile made with it (seed "single").
 */
public class EventbriteLoginFragmentTest extends EventsTestBase {

    /**
     * Returns the fragment so callers can inspect it; the cast narrows the plain Activity to the
     * FragmentActivity type that the content lookup is given.
     */
    private static EventbriteLoginFragment enter(Activity activity, String email, String orderId) {
        EventbriteLoginFragment login = content((android.support.v4.app.FragmentActivity) activity);
        login.emailEditText.setText(email);
        login.orderIdEditText.setText(orderId);
        activity.findViewById(R.id.login_button).performClick();
        return login;
    }

    private static void eventbriteEvent() {
        // The card's ticketing block names event "eb2" and requires login; orders are seeded
        // against that same id.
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
        // This order gets "p3" in the place where the valid-order test passes null, and it must be
        // refused with the used-ticket dialog.
        order("eb2", "dana@example.com", "O-8", "BC-8", "p3");
        ModalActivity activity = show(EventbriteLoginFragment.newInstance("e2"), null);

        enter(activity, "dana@example.com", "O-8");
        waitUntil(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() != null);
        assertEquals(string(R.string.ticket_allready_used_eventbrite_message), latestDialogMessage());

        // Second attempt on the same fragment: the unknown order id gets a toast with the server's
        // text, and the activity must still be open afterwards.
        enter(activity, "dana@example.com", "O-404");
        waitUntil(() -> latestToast() != null);
        assertEquals("Order not found", latestToast());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void splashTicketCheckStoresTheAttendeeAndGoesOn() throws Exception {
        // The app's own config lives under "/configs/s_" + APP_ID; its ticketing block is edited
        // in place so that the splash flow checks orders of "ebA".
        server.state().update(root -> ((com.fasterxml.jackson.databind.node.ObjectNode) root.at("/configs/s_" + APP_ID + "/data/ticketing"))
                .put("eventId", "ebA").put("settingsRequireLogin", true));
        order("ebA", "dana@example.com", "O-1", "BC-1", null);
        ModalEventActivity activity = showEvent(EventbriteLoginFragment.newInstance("s_" + APP_ID), "s_" + APP_ID);

        enter(activity, "dana@example.com", "O-1");
        waitUntil(activity::isFinishing);

        Intent next = nextStarted(activity);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The attendee must also be persisted, and it is read back from the app preferences with
        // the mapper rather than from the intent.
        EventbriteAttendee stored = EventbriteAttendee.readFromPrefs(appPreferences(), mapper());
        assertEquals("O-1", stored.orderId);
    }

    @After
    public void clearAppInfo() {
        // Runs after every test, so the app-info path set by the single-app test does not carry
        // over to later tests in the same JVM.
        System.clearProperty("brivivel.app.info");
    }

    /** The screen the activity starts next, once it has started one. */
    private static Intent opened(Activity activity) throws Exception {
        // A one-element array, because the lambda can only capture effectively final locals; the
        // condition stores the intent as it checks it, so the first non-null one found is
        // returned.
        Intent[] next = new Intent[1];
        waitUntil(() -> (next[0] = nextStarted(activity)) != null);
        return next[0];
    }

    @Test
    public void singleAppTicketFromTheSplashChecksInAtSignUpAndGoesToTheTimeline() throws Exception {
        // The "single" seed and the app-info property must both be in place before the splash is
        // built.
        restart("single");
        System.setProperty("brivivel.app.info", "stubs/seed/single_app_info.json");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ModalEventActivity ticket = Robolectric.buildActivity(ModalEventActivity.class, opened(splash)).setup().get();
        enter(ticket, "dana@example.com", "O-100");
        MainActivity main = Robolectric.buildActivity(MainActivity.class, opened(ticket)).setup().get();
        main.findViewById(R.id.create_account_layout).performClick();
        ModalActivity signup = Robolectric.buildActivity(ModalActivity.class, opened(main)).setup().get();
        ((TextView) signup.findViewById(R.id.email_edit_text)).setText("dana@example.com");
        ((TextView) signup.findViewById(R.id.password_edit_text)).setText("secret9");
        signup.findViewById(R.id.sign_up_button).performClick();

        // "Complete profile", prefilled from the ticket
        waitUntil(() -> signup.findViewById(R.id.name_edit_text) != null
                && "Dana Eck".equals(((TextView) signup.findViewById(R.id.name_edit_text)).getText().toString()));
        shadowOf(signup).clickMenuItem(R.id.submit);
        waitUntil(() -> content(signup) instanceof TimeLineFragment);
        // The order's usedBy holds the profile id created at sign-up; the first attendee of the
        // app's own config must point to that same profile and be checked in.
        String profileId = server.state().at("/eventbriteOrders/0/usedBy").asText();
        assertEquals(profileId, server.state().at("/attendees/s_" + APP_ID + "/0/profile/id").asText());
        assertTrue(server.state().at("/attendees/s_" + APP_ID + "/0/checkedIn").asBoolean());
    }
}
