/*
 * Adds a session to the user's schedule as a briefcase keyed by session id, with getItemId
 * returning that session for the parent class.
 */
package com.brivivel.android.app.model.briefcase;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A session put into "my schedule".
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ScheduleBriefcase extends BookmarkableBriefcase {
    public static final String TYPE = "schedule";

    public ScheduleAttrs attrs;

    public ScheduleBriefcase() {
    }

    public ScheduleBriefcase(String event, String sessionId) {
        // The id is "schedule_<sessionId>", e.g. "schedule_42", so one session maps to one record.
        super(TYPE, TYPE + "_" + sessionId, event);
        attrs = new ScheduleAttrs();
        attrs.session = sessionId;
    }

    @Override
    public String getItemId() {
        // Null when attrs is missing from a parsed record.
        return attrs == null ? null : attrs.session;
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class ScheduleAttrs {
        public String session;
    }
}
