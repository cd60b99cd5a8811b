/*
 * One page of an attendee's activity items, plus the cursor for the next page, exposed through
 * Streamable; both getters return the parsed fields as they are, null when absent.
 */
package com.brivivel.android.app.model.attendee;

import com.brivivel.android.app.data.Streamable;
import com.brivivel.android.app.model.AttendeeActivityItem;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

/**
 * One page of an attendee's activity.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class AttendeeActivityItemsResponse implements Streamable<AttendeeActivityItem> {
    public List<AttendeeActivityItem> items;
    public String cursor;

    @Override
    public List<AttendeeActivityItem> getItems() {
        return items;
    }

    @Override
    public String getCursor() {
        return cursor;
    }
}
