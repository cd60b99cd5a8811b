package com.brivivel.android.app.model.eventbrite;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Reply to an Eventbrite order or barcode check: {@code status} ("verified" when found) and the
 * ticket holder.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class EventbriteVerifyResponse {
    public String status;
    public EventbriteAttendee eventbriteAttendee;
}
