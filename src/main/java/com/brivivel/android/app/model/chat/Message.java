/*
 * A chat message: its id plus an entry carrying the sender and recipient badges, the text, the
 * event and the creation time.
 */
package com.brivivel.android.app.model.chat;

import com.brivivel.android.app.data.Identifiable;
import com.brivivel.android.app.model.profile.Badge;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.Date;

/**
 * A chat message between two badges.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Message implements Identifiable {
    public String id;
    public Entry entry;

    @Override
    public String getId() {
        return id;
    }

    /**
     * Message content sits in this nested object, so entry is null when the JSON has none.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Entry {
        public Badge fromBadge;
        public Badge toBadge;
        public String text;
        public String event;
        public Date createdAt;
    }
}
