/*
 * Opens SendMessageFragment for e1 before each test and waits for the event hashtag to be
 * prefilled and the share boxes to be set. One test checks that blank text is refused with a toast
 * and that real text is posted. The other checks that a mention chosen in MentionsFragment after
 * typing "@" is spliced into the text and stored as the post's first attachment. Results are read
 * back from the server through serverPost.
 */
package com.brivivel.android.app.fragments.create_post;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.brivivel.android.app.activities.ModalEventActivity;
import com.brivivel.android.app.fragments.MentionsFragment;
import com.brivivel.android.app.timeline.TimelineTestBase;
import com.brivivel.confg1yg6x.R;
import com.fasterxml.jackson.databind.JsonNode;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** The composer: a text post (empty refused), and a mention picked after "@". */
public class ComposerTest extends TimelineTestBase {

    private ModalEventActivity activity;
    private SendMessageFragment composer;

    @Before
    public void openComposer() {
        activity = Robolectric.buildActivity(ModalEventActivity.class,
                ModalEventActivity.intent(context, "confg1yg6x", "e1", SendMessageFragment.newInstance(null)))
                .setup().get();
        composer = (SendMessageFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        // the event's hashtags are added after the text; the share boxes follow the social settings
        waitFor(() -> composer.messageText.getText().toString().equals(" #springsummit"));
        assertEquals(View.VISIBLE, composer.socialCheckBoxes.get(0).getVisibility());
        assertEquals(View.GONE, composer.socialCheckBoxes.get(1).getVisibility());
    }

    @Test
    public void emptyMessageIsRefusedThenTextIsPosted() {
        // Whitespace-only text counts as empty and gives the message_is_empty toast.
        composer.messageText.setText("   ");
        composer.sendMessage();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(context.getString(R.string.message_is_empty), ShadowToast.getTextOfLatestToast());

        composer.messageText.setText("Hello composer #springsummit");
        composer.sendMessage();
        waitFor(() -> serverPost("Hello composer #springsummit") != null);
    }

    @Test
    public void mentionPickedAfterAtSignIsPosted() {
        // "Thanks " takes positions 0 to 6, so the "@" goes in at 7, right after the space. Typing
        // it switches content_frame to MentionsFragment.
        composer.messageText.getText().insert(0, "Thanks ");
        composer.messageText.getText().insert(7, "@");
        // Runs the pending switch, so MentionsFragment is in content_frame and has a view.
        activity.getSupportFragmentManager().executePendingTransactions();
        MentionsFragment mentions = (MentionsFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.content_frame);
        ListView list = (ListView) mentions.getView().findViewById(R.id.list);
        ((EditText) mentions.getView().findViewById(R.id.mention)).getText().append("car");
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        // Clicking the only row returns to the composer. The "@" is replaced by the name, giving
        // "Thanks Carla Diaz #springsummit" with no "@" and no typed "car".
        list.performItemClick(null, 0, 0);
        activity.getSupportFragmentManager().executePendingTransactions();
        waitFor(() -> composer.messageText != null);
        assertEquals("Thanks Carla Diaz #springsummit", composer.messageText.getText().toString());

        composer.sendMessage();
        waitFor(() -> serverPost("Thanks Carla Diaz #springsummit") != null);
        JsonNode mention = serverPost("Thanks Carla Diaz #springsummit").path("attachments").get(0);
        assertEquals("a3", mention.path("id").asText());
        assertEquals("Carla Diaz", mention.path("name").asText());
        // No post with the raw "Thanks @" text should reach the server.
        assertNull(serverPost("Thanks @"));
    }
}
