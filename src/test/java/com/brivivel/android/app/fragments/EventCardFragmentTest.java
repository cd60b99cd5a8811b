/*
 * Checks what the event card screen shows for seeded and edited events: its texts, empty fields
 * being hidden, the map marker and camera, and where the tickets button leads. Each test shows the
 * card in a modal screen through showCard, which waits for loading to finish. card(...) edits an
 * event's server card before it is shown, and nextStarted reads the intent that a click started.
 */
package com.brivivel.android.app.fragments;

import android.content.Intent;
import android.view.View;

import com.brivivel.android.app.activities.ModalActivity;
import com.brivivel.android.app.widget.ProgressLayout;
import com.brivivel.confg1yg6x.R;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The card's about text, venue and address (hidden when empty), the map pin, the buy-tickets
 * button; an unknown event's alert.
 */
public class EventCardFragmentTest extends EventsTestBase {

    /**
     * A null progressLayout also counts as loaded, so the wait does not fail on a card that has no
     * such view.
     */
    private static EventCardFragment showCard(String eventId) throws Exception {
        ModalActivity activity = show(EventCardFragment.newInstance(eventId), null);
        EventCardFragment card = content(activity);
        waitUntil(() -> card.progressLayout == null || card.progressLayout.getState() == ProgressLayout.State.CONTENT);
        return card;
    }

    @Test
    public void showsAboutVenueAddressAndPin() throws Exception {
        EventCardFragment card = showCard("e1");

        assertEquals("Two days of talks and workshops.", card.description.getText().toString().trim());
        assertEquals("Harbour Hall", card.venue.getText().toString());
        assertEquals("Quay 5, Portville", card.location.getText().toString());
        // Seed event e1 has no ticket button, so the button stays hidden.
        assertEquals(View.GONE, card.buyTicketsButton.getVisibility());
        GoogleMap[] map = new GoogleMap[1];
        // The callback is expected to run during getMapAsync, because map[0] is read right after
        // it.
        card.mapView.getMapAsync(m -> map[0] = m);
        assertEquals(new LatLng(52.37, 4.89), map[0].getMarkers().get(0).getPosition());
        assertEquals(R.drawable.map_pin_venue, map[0].getMarkers().get(0).getIcon().resourceId);
        assertEquals(new LatLng(52.37, 4.89), map[0].getCameraPosition().target);
    }

    @Test
    public void emptyVenueHiddenAndCustomTicketLinkOpensBrowser() throws Exception {
        // An empty venue and a null address both count as empty, and each must hide its view.
        card("e2", c -> c.put("venue", "").putNull("address")
                .put("buttonTitle", "Tickets").put("buttonLink", "https://tickets.example/e2"));
        EventCardFragment card = showCard("e2");

        assertEquals(View.GONE, card.venue.getVisibility());
        assertEquals(View.GONE, card.location.getVisibility());
        assertEquals("Tickets", card.buyTicketsButton.getText().toString());
        card.buyTicketsButton.performClick();
        Intent browser = nextStarted(card.getActivity());
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://tickets.example/e2", browser.getDataString());
    }

    @Test
    public void eventbriteCardSellsTicketsOnItsPage() throws Exception {
        // With selling tickets turned on in the card's ticketing, the button opens the ticketing
        // site's page built from its event id eb2.
        card("e2", c -> c.with("ticketing").put("eventId", "eb2").put("settingsSellTickets", true));
        EventCardFragment card = showCard("e2");

        assertEquals(View.VISIBLE, card.buyTicketsButton.getVisibility());
        card.buyTicketsButton.performClick();
        assertEquals("https://www.eventbrite.com/e/eb2", nextStarted(card.getActivity()).getDataString());
    }

    @Test
    public void unknownEventShowsAlertAndGoesBack() throws Exception {
        ModalActivity activity = show(EventCardFragment.newInstance("nope"), null);
        // The activity finishes itself after showing the alert, so waiting for that also waits for
        // the dialog.
        waitUntil(activity::isFinishing);

        assertEquals(string(R.string.event_can_not_be_shown), latestDialogMessage());
        assertTrue(activity.isFinishing());
    }
}
