package com.brivivel.android.app.news;

import android.widget.TextView;

import com.brivivel.android.app.fragments.base.BaseQueryFragment;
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
    /** An RSS document the tests write (the "Local news" feature reads it). */
    protected static java.io.File localFeed;

    @BeforeClass
    public static void startStandIns() {
        feeds = FeedServer.start(0);
        twitter = TwitterServer.start(0);
        try {
            localFeed = java.io.File.createTempFile("local", ".xml");
        } catch (java.io.IOException e) {
            throw new RuntimeException(e);
        }
        System.setProperty(RssClient.SERVICE_URL_PROPERTY, feeds.url());
        System.setProperty("twitter4j.restBaseURL", twitter.restBaseUrl());
    }

    @AfterClass
    public static void stopStandIns() {
        feeds.stop();
        twitter.stop();
        localFeed.delete();
        System.clearProperty(RssClient.SERVICE_URL_PROPERTY);
        System.clearProperty("twitter4j.restBaseURL");
    }

    @Override
    public void installGuide() {
        InputStream in = NewsTestBase.class.getResourceAsStream("/news-features.json");
        String text = new Scanner(in, "UTF-8").useDelimiter("\\A").next().replace("{feeds}", feeds.url())
                .replace("{local}", localFeed.toURI().toString());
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

    /** Writes the local RSS document with items of these titles. */
    protected static void writeLocalFeed(String... titles) throws java.io.IOException {
        StringBuilder rss = new StringBuilder("<rss version=\"2.0\"><channel><title>Local</title>");
        for (String title : titles) {
            rss.append("<item><title>").append(title).append("</title><description>").append(title)
                    .append("</description></item>");
        }
        java.nio.file.Files.write(localFeed.toPath(), rss.append("</channel></rss>").toString().getBytes("UTF-8"));
    }

    /** The page of a paged feature showing the item {@code itemId}, once its view exists. */
    @SuppressWarnings("unchecked")
    protected static <F extends BaseQueryFragment> F page(android.support.v4.app.Fragment pager, String itemId)
            throws Exception {
        BaseQueryFragment[] found = new BaseQueryFragment[1];
        waitUntil(() -> {
            // null until the pager has added its first page
            java.util.List<android.support.v4.app.Fragment> pages = pager.getChildFragmentManager().getFragments();
            if (pages == null) {
                return false;
            }
            for (android.support.v4.app.Fragment f : pages) {
                if (f instanceof BaseQueryFragment && f.getView() != null
                        && itemId.equals(f.getArguments().getString(BaseQueryFragment.PARAM_ID))) {
                    found[0] = (BaseQueryFragment) f;
                    return true;
                }
            }
            return false;
        });
        return (F) found[0];
    }

    /** The number of rows the page's list shows, once the page has loaded. */
    protected static int rows(BaseQueryFragment page) throws Exception {
        waitUntil(() -> page.listView.getAdapter() != null && page.listView.getAdapter().getCount() > 0);
        return page.listView.getAdapter().getCount();
    }
}
