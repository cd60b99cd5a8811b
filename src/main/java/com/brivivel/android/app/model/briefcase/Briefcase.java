package com.brivivel.android.app.model.briefcase;

import com.brivivel.android.app.data.Identifiable;
import com.brivivel.android.app.model.Hidden;
import com.brivivel.android.app.model.briefcase.notes.NoteBriefcase;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

/**
 * A user record kept on the server and mirrored locally (bookmarks, schedule, notes, read
 * markers), typed by {@code type}. A new one has an empty {@code rev} until the server stores it;
 * {@code timestamp} (ms) decides which copy wins on sync; {@code hidden.status} deletes it.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.EXISTING_PROPERTY,
        property = "type", visible = true, defaultImpl = Briefcase.class)
@JsonSubTypes({
        @JsonSubTypes.Type(value = FollowBriefcase.class, name = FollowBriefcase.TYPE),
        @JsonSubTypes.Type(value = ScheduleBriefcase.class, name = ScheduleBriefcase.TYPE),
        @JsonSubTypes.Type(value = NoteBriefcase.class, name = NoteBriefcase.TYPE),
        @JsonSubTypes.Type(value = NotificationClearBriefcase.class, name = NotificationClearBriefcase.TYPE),
        @JsonSubTypes.Type(value = ChatReadBriefcase.class, name = ChatReadBriefcase.TYPE),
        @JsonSubTypes.Type(value = ChatClearBriefcase.class, name = ChatClearBriefcase.TYPE)
})
public class Briefcase implements Identifiable {
    public String id;
    public String rev = "";
    public String type;
    public String event;
    public long timestamp;
    public Hidden hidden = new Hidden(false);

    public Briefcase() {
    }

    protected Briefcase(String type, String id, String event) {
        this.type = type;
        this.id = id;
        this.event = event;
        this.timestamp = System.currentTimeMillis();
    }

    @Override
    public String getId() {
        return id;
    }

    public String getEvent() {
        return event;
    }
}
