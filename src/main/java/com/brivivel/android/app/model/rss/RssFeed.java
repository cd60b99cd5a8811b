package com.brivivel.android.app.model.rss;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.Date;
import java.util.List;

/**
 * A news feed and its entries.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class RssFeed {
    public String title;
    public String link;
    public List<RssEntry> entries;

    @JsonIgnore
    public boolean isEmpty() {
        return entries == null || entries.isEmpty();
    }

    /**
     * One entry; {@code imageURL} is filled from the first image in the content.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class RssEntry {
        public String title;
        public String link;
        public String content;
        public String contentSnippet;
        public Date publishedDate;
        public String imageURL;
    }
}
