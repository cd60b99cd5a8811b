package com.brivivel.android.app.model.ads;

import com.brivivel.android.app.data.Identifiable;
import com.brivivel.android.app.model.Hidden;
import com.brivivel.android.app.model.timeline.TimeLineItem;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A sponsor's ad shown in the timeline at index {@code position}: an image that opens {@code link}.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Advertisement implements TimeLineItem, Identifiable {
    public String id;
    public String rev;
    public String title;
    public String image;
    public String link;
    public String text;
    public int position;
    public Hidden hidden;

    @Override
    public String getId() {
        return id;
    }
}
