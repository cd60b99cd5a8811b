/*
 * Maps the feed service's JSON reply onto nested public fields, and ignores unknown keys at both
 * levels so extra properties do not fail parsing.
 */
package com.brivivel.android.app.model.rss;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * The feed service reply: {"responseData": {"feed": {...}}}.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class RssFeedResponse {
    public ResponseData responseData;

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class ResponseData {
        public RssFeed feed;
    }
}
