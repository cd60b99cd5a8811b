package com.brivivel.android.app;

import android.content.DialogInterface;
import android.widget.CheckedTextView;
import android.widget.TextView;

import com.brivivel.android.app.activities.ModalActivity;
import com.brivivel.android.app.fragments.EventCardFragment;
import com.brivivel.android.app.fragments.TimeLineFragment;
import com.brivivel.android.app.fragments.eventbrite.EventbriteLoginFragment;
import com.brivivel.android.app.model.eventbrite.EventbriteAttendee;
import com.brivivel.android.app.fragments.settings.BadgePanelFragment;
import com.brivivel.android.app.fragments.settings.EventBadgeSettingsFragment;
import com.brivivel.confg1yg6x.R;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 7-9: edit my badge, the scenarios of the badge screen, the badge photo. */
public class BadgeTest extends AccountsTestBase {

    /** The badge form of the screen, once it shows the badge and the tags. */
    private static BadgePanelFragment panel(ModalActivity activity) throws Exception {
        EventBadgeSettingsFragment screen = content(activity);
        waitUntil(() -> {
            BadgePanelFragment panel = (BadgePanelFragment) screen.getChildFragmentManager()
                    .findFragmentById(R.id.badge_edit_panel);
            return panel != null && panel.isBadgeLoaded();
        });
        return (BadgePanelFragment) screen.getChildFragmentManager().findFragmentById(R.id.badge_edit_panel);
    }

    private static TextView field(BadgePanelFragment panel, int id) {
        return (TextView) panel.getView().findViewById(id);
    }

    private static CheckedTextView tag(BadgePanelFragment panel, String name) {
        android.view.ViewGroup tags = (android.view.ViewGroup) panel.getView().findViewById(R.id.interests_tags_layout);
        for (int i = 0; i < tags.getChildCount(); i++) {
            if (name.equals(((TextView) tags.getChildAt(i)).getText().toString())) {
                return (CheckedTextView) tags.getChildAt(i);
            }
        }
        throw new AssertionError("no tag " + name);
    }

    private static void submit(ModalActivity activity) {
        org.robolectric.shadows.ShadowDialog.reset();
        shadowOf(activity).clickMenuItem(R.id.submit);
        idle(0);
    }

    private static JsonNode badge(String profileId) {
        return server.state().at("/badges/" + profileId + "/0/attrs");
    }

    @Test
    public void editMyBadgeSavesFieldsAndTagsRefusesNoNameAndAsksOnBack() throws Exception {
        session("anna@example.com", "secret1");
        ModalActivity activity = open(EventBadgeSettingsFragment.newInstanceEditProfile("b1"), "e1");
        BadgePanelFragment panel = panel(activity);
        assertEquals("Anna Berg", field(panel, R.id.name_edit_text).getText().toString());
        field(panel, R.id.name_edit_text).setText("");
        submit(activity);
        assertEquals(text(R.string.plase_enter_your_name), awaitDialogMessage());

        field(panel, R.id.name_edit_text).setText("Anna B. Berg");
        field(panel, R.id.bio_edit_text).setText("Runs the app team.");
        tag(panel, "Mobile").performClick();
        submit(activity);
        waitUntil(activity::isFinishing);
        assertEquals("Anna B. Berg", badge("p1").path("name").asText());
        assertEquals("Runs the app team.", badge("p1").path("bio").asText());
        assertEquals("t2", badge("p1").path("tags").path(0).path("id").asText());

        // reopened: the saved values are shown; Back with a change asks save / discard / stay
        activity = open(EventBadgeSettingsFragment.newInstanceEditProfile("b1"), "e1");
        panel = panel(activity);
        assertEquals("Anna B. Berg", field(panel, R.id.name_edit_text).getText().toString());
        assertTrue(tag(panel, "Mobile").isChecked());
        assertFalse(tag(panel, "Design").isChecked());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());

        activity = open(EventBadgeSettingsFragment.newInstanceEditProfile("b1"), "e1");
        panel = panel(activity);
        field(panel, R.id.company_edit_text).setText("Southwind");
        activity.onBackPressed();
        assertEquals(text(R.string.want_to_save_changes), awaitDialogMessage());
        dialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        idle(0);
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        awaitDialogMessage();
        dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle(0);
        assertTrue(activity.isFinishing());
        assertEquals("Northwind", badge("p1").path("company").asText());

        activity = open(EventBadgeSettingsFragment.newInstanceEditProfile("b1"), "e1");
        panel = panel(activity);
        field(panel, R.id.company_edit_text).setText("Southwind");
        activity.onBackPressed();
        awaitDialogMessage();
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ModalActivity saving = activity;
        waitUntil(saving::isFinishing);
        assertEquals("Southwind", badge("p1").path("company").asText());
    }

    private static com.brivivel.android.app.model.ProfileDataBundle data(String name) {
        com.brivivel.android.app.model.ProfileDataBundle data = new com.brivivel.android.app.model.ProfileDataBundle();
        data.name = name;
        data.company = "Contoso";
        return data;
    }

    @Test
    public void createABadgeAndCompleteMyProfileEndWhereTheirCodeSays() throws Exception {
        session("ben@example.com", "secret2");
        ModalActivity activity = open(EventBadgeSettingsFragment.newInstanceCreateBadgeME(data("Ben C.")), null);
        BadgePanelFragment panel = panel(activity);
        assertEquals("Ben C.", field(panel, R.id.name_edit_text).getText().toString());
        submit(activity);
        waitUntil(activity::isFinishing);
        assertEquals("Ben C.", server.state().at("/badges/p2/1/attrs/name").asText());
        assertEquals(null, shadowOf(activity).getNextStartedActivity());

        activity = open(EventBadgeSettingsFragment.newInstanceCompleteProfileME(data("Ben Cole"), "e2"), null);
        assertEquals(text(R.string.complete_profile), activity.getSupportActionBar().getTitle());
        panel = panel(activity);
        submit(activity);
        waitUntil(activity::isFinishing);
        idle(0);
        assertEquals("Ben Cole", server.state().at("/badges/p2/2/attrs/name").asText());
        android.content.Intent card = shadowOf(activity).getNextStartedActivity();
        assertEquals(EventCardFragment.class.getName(), card.getStringExtra("fragmentName"));
        assertEquals("e2", card.getBundleExtra("fragmentArgs").getString("selectedEventId"));
    }

    @Test
    public void completeMyProfileChecksInWithTheTicketAndAUsedTicketLeadsBackToEventbrite() throws Exception {
        server.state().update(root -> {
            ((ObjectNode) root.path("eventCards").path("e2").path("ticketing")).put("eventId", "eb2");
            root.withArray("eventbriteOrders").addObject().put("eventbriteEventId", "eb2")
                    .put("email", "carla@example.com").put("orderId", "O-7").put("usedBy", "p1");
            root.withArray("eventbriteOrders").addObject().put("eventbriteEventId", "eb2")
                    .put("email", "carla@example.com").put("orderId", "O-8");
        });
        session("carla@example.com", "secret3");
        EventbriteAttendee ticket = new EventbriteAttendee();
        ticket.email = "carla@example.com";
        ticket.orderId = "O-7";
        ModalActivity activity = open(EventBadgeSettingsFragment.newInstanceCompleteProfileSE(data("Carla D."), ticket), "e2");
        panel(activity);
        submit(activity);
        assertEquals(text(R.string.ticket_is_already_used_try_again), awaitDialogMessage());
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
        assertTrue(content(activity) instanceof EventbriteLoginFragment);

        ticket.orderId = "O-8";
        activity = open(EventBadgeSettingsFragment.newInstanceCompleteProfileSE(data("Carla Diaz"), ticket), "e2");
        panel(activity);
        submit(activity);
        ModalActivity done = activity;
        waitUntil(() -> content(done) instanceof TimeLineFragment);
        assertEquals("p3", server.state().at("/eventbriteOrders/1/usedBy").asText());
        JsonNode attendee = server.state().at("/attendees/e2/1");
        assertEquals("p3", attendee.path("profile").path("id").asText());
        assertEquals("Carla Diaz", attendee.path("badge").path("attrs").path("name").asText());
    }
}
