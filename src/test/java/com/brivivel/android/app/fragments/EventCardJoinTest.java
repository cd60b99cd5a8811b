/*
 * Checks what the join button on an event card does in each state. It may join and open the event,
 * show a refusal, or ask for a sign-up, a password or a ticket. It may also explain the check-in
 * dates. showCard waits for the loaded card, the test clicks the button, and awaitEventOpened
 * picks the MainActivity intent from the started activities; eventIdOf reads its event id. Screens
 * started for a result are not run by the framework, so the test shows them separately or builds
 * their result, then hands it to the card's activity with receiveResult.
 */
package com.brivivel.android.app.fragments;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.TextView;

import com.brivivel.android.app.activities.MainActivity;
import com.brivivel.android.app.activities.ModalActivity;
import com.brivivel.android.app.activities.StartTestBase;
import com.brivivel.android.app.fragments.eventbrite.EventbriteLoginFragment;
import com.brivivel.android.app.model.eventbrite.EventbriteAttendee;
import com.brivivel.android.app.widget.ProgressLayout;
import com.brivivel.confg1yg6x.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The join button of each card state leads where it says; a check-in opens the
 * event, a refused one shows its message; a joined event opens on its own: the app restarts on
 * the event's config and menu.
 */
public class EventCardJoinTest extends EventsTestBase {

    /**
     * Milliseconds in a day: 24 * 3600 * 1000 = 86,400,000. The L suffix keeps the product in
     * long.
     */
    private static final long DAY = 24L * 3600 * 1000;

    /**
     * Unlike the plain card test's helper, this wait assumes progressLayout is present.
     */
    private static EventCardFragment showCard(String eventId) throws Exception {
        ModalActivity activity = show(EventCardFragment.newInstance(eventId), null);
        EventCardFragment card = content(activity);
        waitUntil(() -> card.progressLayout.getState() == ProgressLayout.State.CONTENT);
        return card;
    }

    /** Waits for the event's main screen to be started, and gives its intent. */
    private static Intent awaitEventOpened(Activity activity) throws Exception {
        ShadowActivity shadow = shadowOf(activity);
        Intent[] started = new Intent[1];
        // Each poll takes one started intent off the queue. Intents for other activities are
        // dropped, and polling stops at the first one for MainActivity.
        waitUntil(() -> {
            Intent next = shadow.getNextStartedActivity();
            if (next != null && MainActivity.class.getName().equals(next.getComponent().getClassName())) {
                started[0] = next;
            }
            return started[0] != null;
        });
        return started[0];
    }

    private static String eventIdOf(Intent intent) {
        // The opened event's id travels in the intent as this string extra.
        return intent.getStringExtra("BaseAppActivity.eventId");
    }

    @Test
    public void checkInWithMyBadgeOpensTheEvent() throws Exception {
        login("anna@example.com", "secret1");
        EventCardFragment card = showCard("e2");
        // e2 is not joined yet, so the button offers to join.
        assertEquals(string(R.string.join), card.checkInButton.getText().toString());

        card.checkInButton.performClick();

        assertEquals("e2", eventIdOf(awaitEventOpened(card.getActivity())));
        // The badge b1 is now among e2's attendees on the server.
        assertTrue(server.state().at("/attendees/e2").toString().contains("\"b1\""));
    }

    @Test
    public void refusedCheckInShowsItsMessage() throws Exception {
        // The invite list for e2 holds only another address, so the logged-in user's check-in is
        // refused.
        server.state().update(root -> root.with("invites").putArray("e2").add("someone@example.com"));
        login("anna@example.com", "secret1");
        EventCardFragment card = showCard("e2");

        card.checkInButton.performClick();
        waitUntil(() -> latestToast() != null);

        assertEquals(string(R.string.error_not_in_invite_list), latestToast());
        // A refused check-in starts no activity.
        assertNull(nextStarted(card.getActivity()));
    }

    @Test
    public void joinedEventRestartsTheAppOnItsConfigAndMenu() throws Exception {
        login("anna@example.com", "secret1");
        EventCardFragment card = showCard("e1");
        // e1 is already joined in the seed, so the button offers to go to it.
        assertEquals(string(R.string.goto_event), card.checkInButton.getText().toString());

        card.checkInButton.performClick();

        Intent opened = awaitEventOpened(card.getActivity());
        assertEquals("e1", eventIdOf(opened));
        // The joined event is remembered in the app preferences.
        assertTrue(appPreferences().getAll().toString().contains("e1"));
        // Starting the activity from the received intent runs the app for that event. The test
        // waits for exactly these menu rows in this order, then for the timeline as content.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, opened).setup().get();
        waitUntil(() -> StartTestBase.menuRows(main).equals(Arrays.asList(
                string(R.string.timeline), string(R.string.people), "Schedule", "Speakers")));
        waitUntil(() -> content(main) instanceof TimeLineFragment);
    }

    /** Logged in from the card's own screen, the card comes back stacked over the events list. */
    @Test
    public void joinAfterLoggingInFromTheCardOpensTheEvent() throws Exception {
        // No user is logged in here. The button's dialog leads to a sign-up screen, which has a
        // link to the log-in screen.
        EventCardFragment card = showCard("e2");
        ModalActivity activity = (ModalActivity) card.getActivity();
        card.checkInButton.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        content(activity).getView().findViewById(R.id.log_in_text_view).performClick();
        // Lets the switch to the log-in screen complete before its views are read.
        idle(0);
        View login = content(activity).getView();
        ((TextView) login.findViewById(R.id.email_edit_text)).setText("anna@example.com");
        ((TextView) login.findViewById(R.id.password_edit_text)).setText("secret1");
        // The log-in screen's submit button uses the sign_up_button id.
        login.findViewById(R.id.sign_up_button).performClick();
        // After logging in, a new card instance replaces the old one, and the test waits for it to
        // finish loading before joining.
        waitUntil(() -> content(activity) instanceof EventCardFragment && content(activity) != card
                && ((EventCardFragment) content(activity)).progressLayout.getState() == ProgressLayout.State.CONTENT);

        ((EventCardFragment) content(activity)).checkInButton.performClick();

        Intent opened = awaitEventOpened(activity);
        assertEquals("e2", eventIdOf(opened));
        MainActivity main = Robolectric.buildActivity(MainActivity.class, opened).setup().get();
        waitUntil(() -> StartTestBase.menuRows(main).contains(string(R.string.timeline)));
    }

    @Test
    public void notYetOpenAndClosedCardsExplainThemselves() throws Exception {
        // Check-ins for e1 open three days from now, and those for e2 closed a day ago.
        long opens = System.currentTimeMillis() + 3 * DAY;
        card("e1", c -> c.put("startCheckins", "date").put("startCheckinsDate", opens));
        card("e2", c -> c.put("endCheckins", "date").put("endCheckinsDate", System.currentTimeMillis() - DAY));

        EventCardFragment notYet = showCard("e1");
        // Only the prefix is compared, formatted with an empty argument, because the filled-in
        // part varies with the time.
        assertTrue(notYet.checkInButton.getText().toString().startsWith(string(R.string.you_can_join_in, "")));
        notYet.checkInButton.performClick();
        // The dialog states the opening date, formatted with the year and abbreviated names.
        assertEquals(string(R.string.you_can_join_event_on_message, DateUtils.formatDateTime(app(), opens,
                DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_ABBREV_ALL)), latestDialogMessage());

        EventCardFragment closed = showCard("e2");
        assertEquals(string(R.string.event_is_closed), closed.checkInButton.getText().toString());
        closed.checkInButton.performClick();
        assertEquals(string(R.string.event_is_closed_message), latestDialogMessage());
    }

    @Test
    public void protectedEventAsksItsPasswordThenJoins() throws Exception {
        // Makes e2 protected with code P2, and the server is given the password for P2.
        card("e2", c -> c.put("visibility", "protected").put("eventCode", "P2"));
        server.state().update(root -> root.with("eventPasswords").put("P2", "open-sesame"));
        login("anna@example.com", "secret1");
        EventCardFragment card = showCard("e2");

        card.checkInButton.performClick();
        // The card starts the password screen for a result, and the started intent names the
        // fragment to show.
        ShadowActivity.IntentForResult asked = shadowOf(card.getActivity()).getNextStartedActivityForResult();
        assertEquals(EventPasswordFragment.class.getName(), asked.intent.getStringExtra("fragmentName"));

        // The started activity is not run by itself, so the password screen is built here
        // separately and its result is handed back below.
        ModalActivity passwordScreen = show(EventPasswordFragment.newInstance("P2", false), null);
        EventPasswordFragment password = content(passwordScreen);
        password.passwordEditText.setText("open-sesame");
        passwordScreen.findViewById(R.id.code_button).performClick();
        waitUntil(passwordScreen::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(passwordScreen).getResultCode());

        // Feeding that result into the card's activity continues the join, which opens e2.
        shadowOf(card.getActivity()).receiveResult(asked.intent, Activity.RESULT_OK, shadowOf(passwordScreen).getResultIntent());
        assertEquals("e2", eventIdOf(awaitEventOpened(card.getActivity())));
    }

    @Test
    public void eventbriteEventNeedsATicketThenJoinsWithIt() throws Exception {
        // The card requires a ticketing-site login. order(...) registers an eb2 order under the
        // user's address.
        card("e2", c -> c.with("ticketing").put("eventId", "eb2").put("settingsRequireLogin", true));
        order("eb2", "anna@example.com", "O-1", "BC-1", null);
        login("anna@example.com", "secret1");
        EventCardFragment card = showCard("e2");

        card.checkInButton.performClick();
        ShadowActivity.IntentForResult asked = shadowOf(card.getActivity()).getNextStartedActivityForResult();
        assertEquals(EventbriteLoginFragment.class.getName(), asked.intent.getStringExtra("fragmentName"));

        // Builds the attendee the ticket login screen would return, matching the registered order
        // by email and order id.
        EventbriteAttendee ticket = new EventbriteAttendee();
        ticket.email = "anna@example.com";
        ticket.orderId = "O-1";
        shadowOf(card.getActivity()).receiveResult(asked.intent, Activity.RESULT_OK,
                new Intent().putExtra(EventbriteLoginFragment.PARAM_EVENTBRITE_ATTENDEE, ticket));

        assertEquals("e2", eventIdOf(awaitEventOpened(card.getActivity())));
        // The first stored order is then marked as used by p1.
        assertEquals("p1", server.state().at("/eventbriteOrders/0/usedBy").asText());
    }

    /** A card that needs a ticket and has no visibility asks for the ticket, as a public one does. */
    @Test
    public void eventbriteCardWithoutVisibilityAsksForTheTicket() throws Exception {
        // Visibility is set to null explicitly, not just left out.
        card("e2", c -> c.putNull("visibility").with("ticketing").put("eventId", "eb2").put("settingsRequireLogin", true));
        login("anna@example.com", "secret1");
        EventCardFragment card = showCard("e2");

        card.checkInButton.performClick();

        ShadowActivity.IntentForResult asked = shadowOf(card.getActivity()).getNextStartedActivityForResult();
        assertEquals(EventbriteLoginFragment.class.getName(), asked.intent.getStringExtra("fragmentName"));
    }

    @Test
    public void loggedOutUserIsAskedToSignUpFirst() throws Exception {
        EventCardFragment card = showCard("e2");
        assertEquals(string(R.string.join), card.checkInButton.getText().toString());

        card.checkInButton.performClick();

        // Without a logged-in user, the button asks to create a profile and starts no activity.
        assertEquals(string(R.string.create_profile_info_message), latestDialogMessage());
        assertNull(nextStarted(card.getActivity()));
    }
}
