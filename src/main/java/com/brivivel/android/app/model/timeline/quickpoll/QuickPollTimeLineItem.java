package com.brivivel.android.app.model.timeline.quickpoll;

import com.brivivel.android.app.model.Hidden;
import com.brivivel.android.app.model.timeline.TimeLineItem;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.Date;
import java.util.List;

/**
 * A quick poll. {@code entry.status} is "draft", "open" or "closed"; {@code entry.voted} is the
 * option index I voted for plus one, 0 when I have not voted.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class QuickPollTimeLineItem implements TimeLineItem {
    public String id;
    public Entry entry;

    @Override
    public String getId() {
        return id;
    }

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
        public String title;
        public int votes;
    }
}
