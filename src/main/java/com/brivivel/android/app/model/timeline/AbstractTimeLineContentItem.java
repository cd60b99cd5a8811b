/*
 * Base class for timeline content that Jackson deserializes polymorphically: the existing "type"
 * property picks the subclass, "post" and "photo" both map to UserTimelineContent and "quickpoll"
 * maps to QuickPollTimeLineItem. Because the type info is visible, the type field is filled as
 * well. The id also serves as the TimeLineItem identity through getId.
 */
package com.brivivel.android.app.model.timeline;

import com.brivivel.android.app.model.Hidden;
import com.brivivel.android.app.model.timeline.quickpoll.QuickPollTimeLineItem;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

import java.util.Date;

/**
 * Content posted on the event timeline, typed by {@code type} ("post", "photo" or "quickpoll"). Ids grow with
 * time, so they order the timeline.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.EXISTING_PROPERTY,
        property = "type", visible = true)
@JsonSubTypes({
        // Two names map to one class, so post and photo items differ only by the value kept in the
        // type field.
        @JsonSubTypes.Type(value = UserTimelineContent.class, name = UserTimelineContent.TYPE_POST),
        @JsonSubTypes.Type(value = UserTimelineContent.class, name = UserTimelineContent.TYPE_PHOTO),
        @JsonSubTypes.Type(value = QuickPollTimeLineItem.class, name = QuickPollTimeLineItem.TYPE_QUICKPOLL)
})
public abstract class AbstractTimeLineContentItem implements TimeLineItem {
    public String id;
    public String rev;
    public String type;
    public String event;
    public Date createdAt;
    public Hidden hidden;

    @Override
    public String getId() {
        return id;
    }
}
