/*
 * Stores the last read message of a conversation as a briefcase keyed by stage and badge, so a
 * later read of the same conversation produces the same id.
 */
package com.brivivel.android.app.model.briefcase;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * The last message read in the conversation with {@code attrs.badge}; one per conversation.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ChatReadBriefcase extends Briefcase {
    public static final String TYPE = "chat-read";

    public Attrs attrs;

    public ChatReadBriefcase() {
    }

    public ChatReadBriefcase(String lastMessageId, String badgeId, String stageId) {
        // Same id pattern as the clear record with the prefix "chat-read", e.g. "chat-read_s1_b2".
        super(TYPE, TYPE + "_" + stageId + "_" + badgeId, stageId);
        attrs = new Attrs();
        attrs.badge = badgeId;
        attrs.last = lastMessageId;
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Attrs {
        public String badge;
        public String last;
    }
}
