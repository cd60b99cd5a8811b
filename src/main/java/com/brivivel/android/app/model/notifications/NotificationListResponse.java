/*
 * One page of notifications, together with its paging cursor, served through Streamable.
 */
package com.brivivel.android.app.model.notifications;

import com.brivivel.android.app.data.Streamable;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of notifications.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class NotificationListResponse implements Streamable<Notification> {
    public List<Notification> items;
    public String cursor;

    /**
     * Returns a page with no items and cursor "0"; the list is a new ArrayList, so callers may add
     * to it.
     */
    public static NotificationListResponse empty() {
        NotificationListResponse response = new NotificationListResponse();
        response.items = new ArrayList<>();
        response.cursor = "0";
        return response;
    }

    @Override
    public List<Notification> getItems() {
        return items;
    }

    @Override
    public String getCursor() {
        return cursor;
    }
}
