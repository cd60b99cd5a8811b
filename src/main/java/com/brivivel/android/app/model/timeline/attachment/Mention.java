package com.brivivel.android.app.model.timeline.attachment;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A mention of an attendee in a post's text: the attendee id and the name as written after "@".
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Mention {
    public String id;
    public String name;

    public Mention() {
    }

    public Mention(String id, String name) {
        this.id = id;
        this.name = name;
    }
}
