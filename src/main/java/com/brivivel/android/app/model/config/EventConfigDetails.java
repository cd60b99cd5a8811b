/*
 * An event stage: never a single-event app, always inside an event, with Eventbrite ticketing read
 * from its card.
 */
package com.brivivel.android.app.model.config;

import com.brivivel.android.app.model.events.EventCard;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * An event stage, with the event's card.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class EventConfigDetails extends ConfigDetails {
    public EventCard card;

    @Override
    @JsonIgnore
    public boolean isSingle() {
        return false;
    }

    @Override
    @JsonIgnore
    public boolean isEventOrSingleEvent() {
        return true;
    }

    @Override
    public boolean hasEventbrite() {
        // False when the card is missing.
        return card != null && card.hasEventbrite();
    }
}
