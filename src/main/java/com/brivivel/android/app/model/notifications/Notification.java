/*
 * A notification read from JSON, whose type property picks the class. The values "like", "mention"
 * and "reply" map to their story subclasses; any other value, or none, gives a plain Notification.
 * With EXISTING_PROPERTY and visible = true, type stays an ordinary field, so it is filled on the
 * object and written back as is.
 */
package com.brivivel.android.app.model.notifications;

import com.brivivel.android.app.data.Identifiable;
import com.brivivel.android.app.model.attendee.LikeStory;
import com.brivivel.android.app.model.attendee.MentionStory;
import com.brivivel.android.app.model.attendee.ReplyStory;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

import java.util.Date;

/**
 * An item of the notification center, typed by {@code type}; unknown types stay plain
 * notifications.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.EXISTING_PROPERTY,
        property = "type", visible = true, defaultImpl = Notification.class)
@JsonSubTypes({
        @JsonSubTypes.Type(value = LikeStory.class, name = "like"),
        @JsonSubTypes.Type(value = MentionStory.class, name = "mention"),
        @JsonSubTypes.Type(value = ReplyStory.class, name = "reply")
})
public class Notification implements Identifiable {
    public String id;
    public String type;
    public String event;
    public String text;
    // Parsed by Jackson's default Date handling, which accepts epoch milliseconds or ISO-8601
    // text.
    public Date createdAt;

    @Override
    public String getId() {
        return id;
    }

    public String getEvent() {
        return event;
    }
}
