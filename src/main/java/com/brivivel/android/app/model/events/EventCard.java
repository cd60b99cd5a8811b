/*
 * Carries an event's public card as parsed from JSON. Start and end dates are ThreeTen LocalDate
 * values read by a custom deserializer and written back with toString, and two helpers tell which
 * ticketing option applies.
 */
package com.brivivel.android.app.model.events;

import com.brivivel.android.app.model.Ticketing;
import com.brivivel.android.app.model.json.ThreeTenJson;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.fasterxml.jackson.databind.ser.std.ToStringSerializer;

import org.threeten.bp.LocalDate;

import java.util.Date;

/**
 * The public card of an event: what, where, when, tickets and check-in window.
 * {@code startCheckins}/{@code endCheckins} are "date" when the window is bounded by
 * {@code startCheckinsDate}/{@code endCheckinsDate}. {@code visibility} "protected" asks for the
 * {@code eventCode}.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class EventCard {
    public int version;
    public String name;
    public Icon icon;
    /**
     * ToStringSerializer writes the LocalDate as its ISO-8601 year-month-day text, the form the
     * paired deserializer reads back.
     */
    @JsonSerialize(using = ToStringSerializer.class)
    @JsonDeserialize(using = ThreeTenJson.LocalDateDeserializer.class)
    public LocalDate startDate;
    @JsonSerialize(using = ToStringSerializer.class)
    @JsonDeserialize(using = ThreeTenJson.LocalDateDeserializer.class)
    public LocalDate endDate;
    public String venue;
    public String address;
    public String about;
    /**
     * lat and lng are primitives, so a missing coordinate reads as 0.0 rather than null.
     */
    public double lat;
    public double lng;
    public String visibility;
    public String eventCode;
    public Ticketing ticketing;
    public String buttonTitle;
    public String buttonLink;
    public String startCheckins;
    public String endCheckins;
    public Date startCheckinsDate;
    public Date endCheckinsDate;

    @JsonIgnore
    public boolean hasEventbrite() {
        // False when there is no ticketing object.
        return ticketing != null && ticketing.hasEventbrite();
    }

    @JsonIgnore
    public boolean hasCustomTicketing() {
        // Custom ticketing needs a non-empty buttonLink; an empty string counts as none, and
        // buttonTitle is not checked.
        return buttonLink != null && !buttonLink.isEmpty();
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Icon {
        public String url;

        public String getURL() {
            return url;
        }
    }
}
