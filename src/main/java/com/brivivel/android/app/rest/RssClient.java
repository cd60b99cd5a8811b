package com.brivivel.android.app.rest;

import com.brivivel.android.app.model.rss.RssFeedResponse;

import retrofit.http.GET;
import retrofit.http.Query;
import rx.Observable;

/**
 * The feed service that reads an RSS document and answers it as JSON
 * ({"responseData": {"feed": {...}}}).
 */
public interface RssClient {

    String SERVICE_URL = "https://ajax.googleapis.com";

    /** Overrides {@link #SERVICE_URL}, e.g. to point the app at a local feed service. */
    String SERVICE_URL_PROPERTY = "brivivel.rss.url";

    @GET("/ajax/services/feed/load?v=1.0")
    Observable<RssFeedResponse> getRssFeed(@Query("q") String url, @Query("num") int num);
}
