package com.brivivel.android.app.model.ads;

import com.brivivel.android.app.data.Identifiable;
import com.brivivel.android.app.model.timeline.TimeLineItem;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A sponsor's ad shown in the timeline: an image that opens {@code link}.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Advertisement implements TimeLineItem, Identifiable {
    public String id;
    public String rev;
    public String title;
    public String image;
    public String link;

    @Override
    public String getId() {
        return id;
    }
}
