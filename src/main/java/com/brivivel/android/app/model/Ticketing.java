package com.brivivel.android.app.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Ticket settings of an app or event. {@code eventId} is the Eventbrite event id; empty when the
 * event sells no tickets through Eventbrite.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Ticketing {
    public String eventId;
    public boolean settingsSellTickets;
    public boolean settingsRequireLogin;

    public boolean hasEventbrite() {
        return eventId != null && !eventId.isEmpty();
    }
}
