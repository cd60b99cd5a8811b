/*
 * Checks the composer's first share box. After checking it, the test waits until the box is
 * checked and the progress layout is back to CONTENT, then confirms it is still checked. After
 * sending, the post must reach the server and appear in twitter.posts of the "social_networks"
 * preferences, while linkedin.posts stays empty.
 */
package com.brivivel.android.app.fragments.create_post;

import android.content.Context;
import android.content.SharedPreferences;

import com.brivivel.android.app.activities.ModalEventActivity;
import com.brivivel.android.app.timeline.TimelineTestBase;
import com.brivivel.android.app.widget.ProgressLayout;
import com.brivivel.confg1yg6x.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A box of the composer logs in to that network and the post is shared there too. */
public class CrossPostTest extends TimelineTestBase {

    @Test
    public void checkedNetworkGetsThePost() {
        ModalEventActivity activity = Robolectric.buildActivity(ModalEventActivity.class,
                ModalEventActivity.intent(context, "confg1yg6x", "e1", SendMessageFragment.newInstance(null)))
                .setup().get();
        SendMessageFragment composer = (SendMessageFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.content_frame);
        waitFor(() -> composer.messageText.getText().toString().endsWith("#springsummit"));

        // Box 0 is the twitter box here, as the preference key read below shows.
        composer.socialCheckBoxes.get(0).setChecked(true);
        // the box stays checked once the login to twitter answered
        waitFor(() -> composer.socialCheckBoxes.get(0).isChecked()
                && composer.progressLayout.getState() == ProgressLayout.State.CONTENT);
        // Idling and checking again shows the box is not unchecked by work that runs after the
        // layout returns to CONTENT.
        idle(50);
        assertTrue(composer.socialCheckBoxes.get(0).isChecked());

        // The text goes before the prefilled " #springsummit", giving "Shared news #springsummit".
        composer.messageText.getText().insert(0, "Shared news");
        composer.sendMessage();
        waitFor(() -> serverPost("Shared news #springsummit") != null);
        SharedPreferences networks = context.getSharedPreferences("social_networks", Context.MODE_PRIVATE);
        // The share to the network is waited for on its own, since it can finish after the server
        // post appears.
        waitFor(() -> networks.getString("twitter.posts", "").contains("Shared news #springsummit"));
        assertEquals("", networks.getString("linkedin.posts", ""));
    }
}
