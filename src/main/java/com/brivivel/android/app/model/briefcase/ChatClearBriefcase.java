/*
 * Records that one conversation was cleared up to a given message, as a briefcase whose id is
 * built from stage and badge so each pair maps to a single record.
 */
package com.brivivel.android.app.model.briefcase;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Clears the conversation with {@code attrs.badge}: messages with ids up to {@code attrs.version}
 * are hidden. One per conversation.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ChatClearBriefcase extends Briefcase {
    public static final String TYPE = "chat-clear";

    public Attrs attrs;

    public ChatClearBriefcase() {
    }

    public ChatClearBriefcase(String badgeId, String messageId, String stageId) {
        // The id has the form "chat-clear_<stageId>_<badgeId>", e.g. stage "s1" and badge "b2"
        // give "chat-clear_s1_b2"; the stage id also fills the event field.
        super(TYPE, TYPE + "_" + stageId + "_" + badgeId, stageId);
        attrs = new Attrs();
        attrs.badge = badgeId;
        attrs.version = messageId;
    }

    @JsonIgnore
    public String getBadgeId() {
        return attrs == null ? null : attrs.badge;
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Attrs {
        public String badge;
        public String version;
    }
}
