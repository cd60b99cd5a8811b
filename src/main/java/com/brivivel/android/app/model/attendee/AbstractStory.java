package com.brivivel.android.app.model.attendee;

import com.brivivel.android.app.data.Identifiable;
import com.brivivel.android.app.model.notifications.Notification;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A notification about something that happened to my content: {@code entry.object} is the
 * timeline item concerned, {@code entry.target} the item that points at me.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public abstract class AbstractStory extends Notification {
    public StoryEntry entry;

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class StoryEntry {
        public Ref actor;
        public Ref object;
        public Ref target;
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Ref implements Identifiable {
        public String id;
        public String type;

        @Override
        public String getId() {
            return id;
        }
    }
}
