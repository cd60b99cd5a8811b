package com.brivivel.android.app.model.timeline.quickpoll;

import com.brivivel.android.app.model.Hidden;
import com.brivivel.android.app.model.timeline.AbstractTimeLineContentItem;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

import java.util.Date;
import java.util.List;

/**
 * A quick poll. {@code entry.status} is "draft", "open" or "closed"; {@code entry.voted} is the
 * option index I voted for plus one, 0 when I have not voted. On the timeline it is an item of
 * type "quickpoll".
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.EXISTING_PROPERTY,
        property = "type", visible = true, defaultImpl = QuickPollTimeLineItem.class)
public class QuickPollTimeLineItem extends AbstractTimeLineContentItem {
    public static final String TYPE_QUICKPOLL = "quickpoll";

    public Entry entry;

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Entry {
        public String id;
        public String session;
        public String question;
        public List<Option> options;
        public String status;
        public int voted;
        public Date created;
        public Hidden hidden;
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Option {
        public String id;
        public String title;
        public int votes;
    }
}
