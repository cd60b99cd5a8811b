package com.brivivel.android.app.model.events;

import com.brivivel.android.app.data.Identifiable;
import com.brivivel.android.app.model.profile.Badge;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * An event of the app, as listed for the user: whether the user joined it ({@code attended}) and
 * the user's attendance there.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Event implements Identifiable {
    public String id;
    public String name;
    public boolean attended;
    public EventAttendee attendee;

    @Override
    public String getId() {
        return id;
    }

    /**
     * My attendance at the event: the badge I joined with and whether I checked in.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class EventAttendee {
        public String id;
        public boolean checkedIn;
        public Badge badge;
    }
}
