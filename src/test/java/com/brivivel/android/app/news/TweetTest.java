/*
 * Robolectric tests of the two tweet screens. TweetDetailsFragment loads one tweet by id from the
 * `twitter` server and switches its ProgressLayout to CONTENT or ERROR. NewTweetFragment fills its
 * text box from its argument and sends when the toolbar's send action runs. Each test seeds or
 * reads the server's tweets, shows a fragment with `show`, then polls with `waitUntil`, because
 * loading and sending finish asynchronously. The result of a send is checked in the server's tweet
 * list and in the latest toast or dialog.
 */
package com.brivivel.android.app.news;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.brivivel.android.app.fragments.guide.NewTweetFragment;
import com.brivivel.android.app.fragments.guide.TweetDetailsFragment;
import com.brivivel.android.app.widget.ProgressLayout;
import com.brivivel.confg1yg6x.R;
import com.brivivel.stub.twitter.TwitterServer;
import com.fasterxml.jackson.databind.JsonNode;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * One tweet opens with its author and text; a new tweet is posted to Twitter (the stand-in).
 */
public class TweetTest extends NewsTestBase {

    @Test
    public void opensOneTweet() throws Exception {
        // The server assigns the id, and it is read back from the returned JSON so that the
        // details screen asks for exactly this tweet.
        String id = twitter.add("anna_k", "Anna K.", "Great talk in Hall A #springsummit").path("id").asText();
        TweetDetailsFragment fragment = show(TweetDetailsFragment.newInstance("Twitter", id));
        ProgressLayout progress = (ProgressLayout) fragment.getView().findViewById(R.id.progress_layout);
        // The text views are filled only once loading ends, so asserting before the layout reaches
        // CONTENT would read empty fields.
        waitUntil(() -> progress.getState() == ProgressLayout.State.CONTENT);

        assertEquals("Great talk in Hall A #springsummit", text(fragment.getView(), R.id.text_text_view));
        assertEquals("Anna K.", text(fragment.getView(), R.id.name_text_view));
        // The screen name is shown with a leading @ in front of the stored handle.
        assertEquals("@anna_k", text(fragment.getView(), R.id.screen_name_text_view));
        // The title passed as the first argument of newInstance ends up on the activity's action
        // bar.
        assertEquals("Twitter", activity.getSupportActionBar().getTitle());
    }

    @Test
    public void anUnknownTweetShowsItsError() throws Exception {
        // No tweet with this id was added, so the load fails and the test ends once the progress
        // layout shows ERROR.
        TweetDetailsFragment fragment = show(TweetDetailsFragment.newInstance("Twitter", "99999"));
        ProgressLayout progress = (ProgressLayout) fragment.getView().findViewById(R.id.progress_layout);
        waitUntil(() -> progress.getState() == ProgressLayout.State.ERROR);
    }

    @Test
    public void postsANewTweet() throws Exception {
        // The argument fills the edit box, and its trailing space keeps the appended text apart,
        // giving "#springsummit Coffee is ready".
        NewTweetFragment fragment = show(NewTweetFragment.newInstance("#springsummit "));
        EditText edit = (EditText) fragment.getView().findViewById(R.id.tweet_edit_text);
        assertEquals("#springsummit ", edit.getText().toString());
        edit.append("Coffee is ready");

        // performIdentifierAction returns true only when the menu found and ran the item, so this
        // also checks that the send item is present.
        assertTrue(activity.getToolbar().getMenu().performIdentifierAction(R.id.action_send_tweet, 0));
        // Sending is asynchronous and the toast marks its end, so the server's list is read only
        // after a toast appears.
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);

        List<JsonNode> tweets = twitter.tweets();
        // The newest post is the last entry in the server's list.
        JsonNode last = tweets.get(tweets.size() - 1);
        assertEquals("#springsummit Coffee is ready", last.path("text").asText());
        // The post is made under the server's own ACCOUNT, whatever handles the seeded tweets use.
        assertEquals(TwitterServer.ACCOUNT, last.path("user").path("screen_name").asText());
        assertEquals(app().getString(R.string.tweet_sent), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aTweetTheServiceRefusesIsExplained() throws Exception {
        NewTweetFragment fragment = show(NewTweetFragment.newInstance("Doors open at 8:30 #springsummit"));
        // A tweet with the same text under the same account is added first, and the refusal this
        // test expects follows from that duplicate.
        twitter.add(TwitterServer.ACCOUNT, "Event app", "Doors open at 8:30 #springsummit");

        activity.getToolbar().getMenu().performIdentifierAction(R.id.action_send_tweet, 0);
        // A refusal is reported in a dialog rather than a toast.
        assertEquals(app().getString(R.string.tweet_not_sent), awaitDialogMessage());
        // The fragment is still showing after the failed send.
        assertNotNull(fragment.getView());
    }

    /**
     * Reads the current text of the text view with this id under root; a missing id fails with a
     * null or cast error.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
