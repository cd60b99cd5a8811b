package com.brivivel.android.app.news;

import android.widget.TextView;

import com.brivivel.android.app.guide.GuideTestBase;
import com.brivivel.android.app.rest.RssClient;
import com.brivivel.stub.backend.Json;
import com.brivivel.stub.feeds.FeedServer;
import com.brivivel.stub.twitter.TwitterServer;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.util.Scanner;

/**
 * The app stage gets the news, Twitter and map features of news-features.json; the feed service and
 * Twitter stand-ins run beside the backend stand-in.
 */
public abstract class NewsTestBase extends GuideTestBase {

    protected static FeedServer feeds;
    protected static TwitterServer twitter;

    @BeforeClass
    public static void startStandIns() {
        feeds = FeedServer.start(0);
        twitter = TwitterServer.start(0);
        System.setProperty(RssClient.SERVICE_URL_PROPERTY, feeds.url());
        System.setProperty("twitter4j.restBaseURL", twitter.restBaseUrl());
    }

    @AfterClass
    public static void stopStandIns() {
        feeds.stop();
        twitter.stop();
        System.clearProperty(RssClient.SERVICE_URL_PROPERTY);
        System.clearProperty("twitter4j.restBaseURL");
    }

    @Override
    public void installGuide() {
        InputStream in = NewsTestBase.class.getResourceAsStream("/news-features.json");
        String text = new Scanner(in, "UTF-8").useDelimiter("\\A").next().replace("{feeds}", feeds.url());
        JsonNode features = Json.parse(text.getBytes());
        server.state().update(root -> {
            ObjectNode config = (ObjectNode) root.path("configs").path("s_" + APP_ID);
            config.put("version", 8);
            ((ObjectNode) config.path("data")).set("features", features);
        });
        await(stage(null).houstonProvider().getApplicationConfig(), 2);
        ShadowDialog.reset();
    }

    /** The message of the dialog shown last, once one with a message is showing. */
    protected static String awaitDialogMessage() throws Exception {
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(android.R.id.message) != null);
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }
}
