/*
 * Lets Jackson pick the class of each activity entry from its existing "type" field, which stays
 * visible to the built object; both "post" and "photo" map to UserTimelineContent.
 */
package com.brivivel.android.app.model;

import com.brivivel.android.app.data.Identifiable;
import com.brivivel.android.app.model.timeline.UserTimelineContent;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

/**
 * An entry of an attendee's activity, typed by {@code type} ("post", "photo").
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.EXISTING_PROPERTY,
        property = "type", visible = true)
@JsonSubTypes({
        @JsonSubTypes.Type(value = UserTimelineContent.class, name = UserTimelineContent.TYPE_POST),
        @JsonSubTypes.Type(value = UserTimelineContent.class, name = UserTimelineContent.TYPE_PHOTO)
})
public interface AttendeeActivityItem extends Identifiable {
}
