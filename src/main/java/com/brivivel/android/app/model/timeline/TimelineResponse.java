/*
 * One deserialized timeline page, exposed as a Streamable; items and cursor are returned exactly
 * as Jackson filled them, so either may be null when the reply omits it.
 */
package com.brivivel.android.app.model.timeline;

import com.brivivel.android.app.data.Streamable;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

/**
 * One page of the timeline.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class TimelineResponse implements Streamable<AbstractTimeLineContentItem> {
    public List<AbstractTimeLineContentItem> items;
    public String cursor;

    @Override
    public List<AbstractTimeLineContentItem> getItems() {
        return items;
    }

    @Override
    public String getCursor() {
        return cursor;
    }
}
