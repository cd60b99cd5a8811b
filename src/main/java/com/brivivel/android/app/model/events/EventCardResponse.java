package com.brivivel.android.app.model.events;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * One entry of the hub.snapshot.eventCard reply: {@code code} 304 with no data when the cached
 * card version is current, otherwise 200 and the card.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class EventCardResponse {
    public int code;
    public EventCard data;
}
