/*
 * Tests MentionsFragment opened over a post screen with a bare Composer fragment as its target, so
 * the picked attendee comes back as an Intent through onActivityResult. One test slows the
 * attendee RPC to show that typing returns quickly while filtering still finishes. The other picks
 * a match and checks the result extras. It then builds marked text by hand and posts it through
 * LocalTimelineManager, checking that the server stores the mention as the post's first
 * attachment.
 */
package com.brivivel.android.app.fragments;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;

import com.brivivel.android.app.activities.ModalEventActivity;
import com.brivivel.android.app.model.attendee.Attendee;
import com.brivivel.android.app.model.timeline.attachment.Mention;
import com.brivivel.android.app.providers.timeline.LocalTimelineManager;
import com.brivivel.android.app.timeline.TimelineTestBase;
import com.brivivel.android.app.utils.MentionsHelper;
import com.brivivel.confg1yg6x.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** "@" plus a name filters attendees; the picked one is sent as a mention of the post. */
public class MentionsTest extends TimelineTestBase {

    /**
     * A minimal target fragment with no view. It only keeps the last result Intent, which the
     * assertions read.
     */
    public static class Composer extends Fragment {
        Intent result;

        @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
            // requestCode and resultCode are ignored, and data is stored as given, null included.
            result = data;
        }
    }

    /** Typing while the attendee refresh is slow leaves the field answering at once. */
    @Test
    public void typingDoesNotWaitForTheAttendeeRefresh() {
        ModalEventActivity activity = Robolectric.buildActivity(ModalEventActivity.class,
                ModalEventActivity.intent(context, "confg1yg6x", "e1", PostDetailsFragment.newInstance("000000000101", false)))
                .setup().get();
        Composer composer = new Composer();
        // Added without a container, so it sits in the fragment manager only to receive the
        // result.
        activity.getSupportFragmentManager().beginTransaction().add(composer, "composer").commit();
        // Each attendeeAll call now sleeps three seconds, then returns the page that
        // State.pageByRev builds from the stage's attendees, starting from the first argument,
        // with the value 50.
        server.rpc("attendeeAll", call -> {
            try {
                Thread.sleep(3000);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            return com.brivivel.stub.backend.State.pageByRev(call.state.arr("attendees", call.stage()), call.str(0), 50);
        });
        MentionsFragment mentions = MentionsFragment.newInstance("Mention");
        // The target is the fragment whose onActivityResult receives the pick.
        mentions.setTargetFragment(composer, 7);
        activity.switchContent(mentions);
        // Runs the switchContent transaction now, so the fragment's views exist before text is
        // typed.
        activity.getSupportFragmentManager().executePendingTransactions();

        // Typing must return within 1.5 s while the RPC takes 3 s. Any wait for the refresh on
        // this thread would push the elapsed time past the limit.
        long start = System.currentTimeMillis();
        mentions.mentionEditText.getText().append("car");
        assertTrue(System.currentTimeMillis() - start < 1500);
        // The single "car" match is expected only once the slow RPC has answered.
        waitFor(() -> mentions.listView.getAdapter() != null && mentions.listView.getAdapter().getCount() == 1);
    }

    @Test
    public void pickAttendeeAndPostTheMention() {
        ModalEventActivity activity = Robolectric.buildActivity(ModalEventActivity.class,
                ModalEventActivity.intent(context, "confg1yg6x", "e1", PostDetailsFragment.newInstance("000000000101", false)))
                .setup().get();
        Composer composer = new Composer();
        activity.getSupportFragmentManager().beginTransaction().add(composer, "composer").commit();
        MentionsFragment mentions = MentionsFragment.newInstance("Mention");
        mentions.setTargetFragment(composer, 7);
        activity.switchContent(mentions);
        activity.getSupportFragmentManager().executePendingTransactions();

        mentions.mentionEditText.getText().append("car");
        // In the seed, "car" matches only Carla Diaz.
        waitFor(() -> mentions.listView.getAdapter() != null && mentions.listView.getAdapter().getCount() == 1);
        assertEquals("Carla Diaz", ((Attendee) mentions.listView.getItemAtPosition(0)).getSafeName());

        // The pick sends the result right away, so the extras are read without waiting.
        mentions.onItemClick(0);
        assertEquals("Carla Diaz", composer.result.getStringExtra(MentionsFragment.RESULT_TEXT));
        assertEquals("a3", composer.result.getStringExtra(MentionsFragment.RESULT_ATTENDEE_ID));
        assertTrue(composer.result.getBooleanExtra(MentionsFragment.RESULT_IS_ATTENEE, false));

        // the composer marks the name; the marks go to the server as the post's mentions
        Editable text = new SpannableStringBuilder("Thanks Carla Diaz!");
        // The MentionSpan for a3 covers characters 7 to 17. "Thanks " is 7 characters and "Carla
        // Diaz" is 10, so the span covers exactly the name. findMentions then builds the mentions
        // from such spans.
        text.setSpan(new MentionsHelper.MentionSpan("a3", 0), 7, 17, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        List<Mention> found = MentionsHelper.findMentions(text);
        LocalTimelineManager manager = component.localTimelineManager();
        // The post is sent with no other attachments, so the server's first attachment is the
        // mention, with id a3 and name Carla Diaz.
        manager.createPost(text.toString(), found, Collections.emptyList());
        waitFor(() -> serverPost("Thanks Carla Diaz!") != null);
        assertEquals("a3", serverPost("Thanks Carla Diaz!").path("attachments").get(0).path("id").asText());
        assertEquals("Carla Diaz", serverPost("Thanks Carla Diaz!").path("attachments").get(0).path("name").asText());
    }
}
