/*
 * Records that one notification was cleared, as a briefcase keyed by the notification id.
 */
package com.brivivel.android.app.model.briefcase;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Marks one notification as cleared.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class NotificationClearBriefcase extends Briefcase {
    public static final String TYPE = "notification-clear";

    public Attrs attrs;

    public NotificationClearBriefcase() {
    }

    public NotificationClearBriefcase(String event, String notificationId) {
        // The id is "notification-clear_<notificationId>", e.g. "notification-clear_n7"; the event
        // is not part of it, so the same notification id under two events gives one id.
        super(TYPE, TYPE + "_" + notificationId, event);
        attrs = new Attrs();
        attrs.notification = notificationId;
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Attrs {
        public String notification;
    }
}
