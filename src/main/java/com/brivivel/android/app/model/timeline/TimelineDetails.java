/*
 * Holds the deserialized thread of a single post or photo: the item's own fields plus its likes
 * and replies, each nested class ignoring unknown JSON keys.
 */
package com.brivivel.android.app.model.timeline;

import com.brivivel.android.app.model.Hidden;
import com.brivivel.android.app.model.attendee.Attendee;
import com.brivivel.android.app.model.timeline.attachment.Mention;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * A post or photo with its thread: likes and replies.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class TimelineDetails {
    public String id;
    public String type;
    public Attendee owner;
    public Map<String, String> attrs;
    public List<Mention> attachments;
    public boolean isLiked;
    public Date createdAt;
    /**
     * Both lists start empty, so a reply that omits likes or replies leaves empty lists rather
     * than null.
     */
    public List<Like> likes = new ArrayList<>();
    public List<Reply> replies = new ArrayList<>();

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Like {
        public String id;
        public String ownerId;
        public Attendee owner;
        /**
         * A like whose JSON has no hidden key keeps this default Hidden built with false.
         */
        public Hidden hidden = new Hidden(false);
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Reply {
        public String id;
        public String rev;
        public String text;
        public String ownerId;
        public Attendee owner;
        public Date createdAt;
    }
}
