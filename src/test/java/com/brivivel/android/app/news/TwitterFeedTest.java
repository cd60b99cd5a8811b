/*
 * Robolectric tests of the Twitter feed pages inside a PagerFragment. Each test shows a pager by
 * feature id, picks a page by its key with `page`, and reads twitter4j Status objects from that
 * page's list adapter. Tweets are added to the `twitter` server beforehand, and because queries
 * run asynchronously, every check after an action polls with `waitUntil`. One test points
 * twitter4j at a closed local port through a system property and restores the server URL in
 * finally, so that later tests reach the server again.
 */
package com.brivivel.android.app.news;

import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.EditText;

import com.brivivel.android.app.fragments.base.BaseQueryFragment;
import com.brivivel.android.app.fragments.guide.NewTweetFragment;
import com.brivivel.android.app.fragments.guide.PagerFragment;
import com.brivivel.android.app.fragments.guide.PagerFragmentBuilder;
import com.brivivel.android.app.fragments.guide.TweetDetailsFragment;
import com.brivivel.android.app.widget.ProgressLayout;
import com.brivivel.confg1yg6x.R;

import org.junit.Test;

import twitter4j.Status;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * A Twitter search or a user's timeline in pages, more at the end, anew on a pull;
 * a tweet opens; the new-tweet item checks the login and the Twitter link, then the tweet reaches
 * Twitter and the feed.
 */
public class TwitterFeedTest extends NewsTestBase {

    @Test
    public void pagesMoreAtTheEndAndRestartsOnAPull() throws Exception {
        // Sixty tweets are more than the first page of 50, which leaves 10 for a second page.
        for (int i = 1; i <= 60; i++) {
            twitter.add("fan" + i, "Fan " + i, "Tweet " + i + " #paging");
        }
        PagerFragment pager = show(new PagerFragmentBuilder("f-paging", "Paging").build());
        BaseQueryFragment tweets = page(pager, "tq3");
        assertEquals(50, rows(tweets));
        // The list is newest first, so the last tweet added heads it.
        assertEquals("Tweet 60 #paging", ((Status) tweets.listView.getAdapter().getItem(0)).getText());

        // Selecting the last row of the first page and laying the list out brings the end of the
        // list into view, after which the next page is loaded.
        tweets.listView.setSelection(49);
        tweets.listView.measure(0, 0);
        tweets.listView.layout(0, 0, 480, 800);
        // 50 + 10 = 60, so the second page is appended after the first.
        waitUntil(() -> tweets.listView.getAdapter().getCount() == 60);

        twitter.add("fan61", "Fan 61", "Tweet 61 #paging");
        // The pull helper below triggers a refresh the way a finger pull does.
        pull(tweets);
        // A fresh first page: the newest tweet on top (paging on would only append older ones).
        waitUntil(() -> ((Status) tweets.listView.getAdapter().getItem(0)).getText().equals("Tweet 61 #paging"));
    }

    @Test
    public void aUsersTimelineAndOneTweet() throws Exception {
        PagerFragment pager = show(new PagerFragmentBuilder("f-twitter", "Twitter").build());
        // The tq2 page lists a user's timeline, with two rows here.
        BaseQueryFragment organisers = page(pager, "tq2");
        assertEquals(2, rows(organisers));
        Status newest = (Status) organisers.listView.getAdapter().getItem(0);
        assertEquals("springsummit", newest.getUser().getScreenName());

        // The tweet id is passed as the row id, and the click replaces the pager with
        // TweetDetailsFragment.
        organisers.listView.performItemClick(null, 0, newest.getId());
        waitUntil(() -> current() instanceof TweetDetailsFragment);
    }

    @Test
    public void noServiceShowsTheConnectionError() throws Exception {
        // Nothing listens on port 9 of localhost here, so every request from the page fails to
        // connect.
        System.setProperty("twitter4j.restBaseURL", "http://127.0.0.1:9/1.1/");
        try {
            PagerFragment pager = show(new PagerFragmentBuilder("f-paging", "Paging").build());
            ProgressLayout progress = (ProgressLayout) page(pager, "tq3").getView().findViewById(R.id.progress_layout);
            waitUntil(() -> progress.getState() == ProgressLayout.State.ERROR);
        } finally {
            // The URL is restored in finally so that a failing wait does not leave later tests
            // pointed at the closed port.
            System.setProperty("twitter4j.restBaseURL", twitter.restBaseUrl());
        }
    }

    @Test
    public void aNewTweetAfterTheTwitterLinkReachesTheFeed() throws Exception {
        // Posting needs a logged-in user, and the page then asks for the Twitter link through the
        // dialog below.
        login("anna@example.com", "secret1");
        PagerFragment pager = show(new PagerFragmentBuilder("f-twitter", "Twitter").build());
        page(pager, "tq1");

        // The toolbar item with id 1 must be handled, which is shown by the true return, and it
        // leads to the dialog asking to link Twitter.
        assertTrue(activity.getToolbar().getMenu().performIdentifierAction(1, 0));
        assertEquals(app().getString(R.string.please_connect_twitter_to_post_tweets), awaitDialogMessage());
        android.support.v7.app.AlertDialog dialog = (android.support.v7.app.AlertDialog)
                org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // Confirming the dialog links Twitter and leads to NewTweetFragment.
        click(dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE));
        waitUntil(() -> current() instanceof NewTweetFragment);

        EditText edit = (EditText) current().getView().findViewById(R.id.tweet_edit_text);
        // The new tweet starts with the event hashtag and a space.
        assertEquals("#springsummit ", edit.getText().toString());
        edit.append("Fresh coffee in the lobby");
        activity.getToolbar().getMenu().performIdentifierAction(R.id.action_send_tweet, 0);
        // After the send the app returns to the pager, whose view must exist again before a page
        // is looked up in it.
        waitUntil(() -> current() instanceof PagerFragment && current().getView() != null);

        BaseQueryFragment search = page((PagerFragment) current(), "tq1");
        // The search page reloads, and the new tweet has to reach the top of its list once the
        // server returns it.
        waitUntil(() -> search.listView.getAdapter().getCount() > 0 && ((Status) search.listView.getAdapter()
                .getItem(0)).getText().equals("#springsummit Fresh coffee in the lobby"));
    }

    /** What a pull-down does: the swipe layout tells its listener. */
    private static void pull(BaseQueryFragment page) throws Exception {
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) page.getView().findViewById(R.id.swipe_layout);
        // SwipeRefreshLayout has no public getter for its listener, so the private mListener field
        // is read and called directly, as a finger pull would call it.
        java.lang.reflect.Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        // The refreshing flag is set first, matching the state the layout is in during a real
        // pull.
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
    }
}
