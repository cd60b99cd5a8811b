/*
 * Opens one post's detail screen before each test, waits until its progress bar is invisible, then
 * works on the fragment's views directly. Each test checks the server's replies or likes for that
 * post. The tests cover the mention link in the message, replying and editing through the
 * long-press menu, a refetch answered with a null reply list, and a like toggle.
 */
package com.brivivel.android.app.fragments;

import android.support.v7.app.AlertDialog;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;

import com.brivivel.android.app.activities.ModalEventActivity;
import com.brivivel.android.app.timeline.TimelineTestBase;
import com.brivivel.confg1yg6x.R;
import com.fasterxml.jackson.databind.JsonNode;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A post with its replies; reply, edit my reply, like and unlike; mentions show as links. */
public class PostDetailsTest extends TimelineTestBase {

    /**
     * The post used by every test; its server replies sit at /replies/ plus this id.
     */
    private static final String POST = "000000000106";
    private PostDetailsFragment fragment;

    @Before
    public void openPost() {
        ModalEventActivity activity = Robolectric.buildActivity(ModalEventActivity.class,
                ModalEventActivity.intent(context, "confg1yg6x", "e1", PostDetailsFragment.newInstance(POST, false)))
                .setup().get();
        fragment = (PostDetailsFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        // Loading counts as finished once the progress bar turns INVISIBLE.
        waitFor(() -> fragment.progressBar.getVisibility() == View.INVISIBLE);
    }

    private JsonNode serverReplies() {
        // Jackson's at() returns a missing node rather than null for an absent path, so size() is
        // 0 before any reply exists.
        return server.state().at("/replies/" + POST);
    }

    private void send(String text) {
        // Follows the user's path: fill the field, then press send.
        fragment.commentEditText.setText(text);
        fragment.sendButton.performClick();
    }

    @Test
    public void mentionIsALinkToTheAttendee() {
        Spanned text = (Spanned) fragment.messageTextView.getText();
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        // The seeded message holds one mention, shown as a single ClickableSpan over the
        // attendee's name.
        assertEquals(1, links.length);
        assertEquals("Anna Berg", text.subSequence(text.getSpanStart(links[0]), text.getSpanEnd(links[0])).toString());
    }

    @Test
    public void replyThenEditMyReply() {
        // Whitespace-only text is refused with a toast, and nothing reaches the server.
        send("   ");
        assertEquals(context.getString(R.string.please_enter_your_comment), ShadowToast.getTextOfLatestToast());
        assertEquals(0, serverReplies().size());

        send("Nice one");
        // The list counts two rows once the reply shows, so the new reply is at position 1.
        waitFor(() -> serverReplies().size() == 1 && fragment.listView.getAdapter().getCount() == 2);
        assertEquals("Nice one", serverReplies().get(0).path("text").asText());

        // long press on my reply, then "edit"
        View row = fragment.listView.getAdapter().getView(1, null, fragment.listView);
        // A long press opens a list dialog. Item 0 loads the reply's text back into the field for
        // editing.
        row.performLongClick();
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        menu.getListView().performItemClick(null, 0, 0);
        assertEquals("Nice one", fragment.commentEditText.getText().toString());

        send("Nice one, edited");
        // The edit changes the stored reply in place: still one reply, now with the new text.
        waitFor(() -> "Nice one, edited".equals(serverReplies().get(0).path("text").asText()));
        assertEquals(1, serverReplies().size());
    }

    /** Details that come without a reply list show the post with no comments. */
    @Test
    public void detailsWithoutAReplyList() {
        // Each fetch now returns a copy of the seeded post with an empty likes array and replies
        // set to JSON null. It returns null if the post is not in e1's timeline.
        server.rpc("fetchTimelinePostThread", call -> {
            for (JsonNode item : call.state.arr("timeline", "e1")) {
                if (POST.equals(item.path("id").asText())) {
                    com.fasterxml.jackson.databind.node.ObjectNode details = item.deepCopy();
                    details.putArray("likes");
                    return details.putNull("replies");
                }
            }
            return null;
        });
        // Kept so the wait below can tell when the screen has replaced its adapter after the
        // refetch.
        Object shown = fragment.listView.getAdapter();
        // A local broadcast with this action and the post id as itemId triggers the refetch.
        android.content.Intent refetch = new android.content.Intent("COM.BRIVIVEL.LIKE_REPLY_UPDATE").putExtra("itemId", POST);
        android.support.v4.content.LocalBroadcastManager.getInstance(context).sendBroadcast(refetch);

        // Waits for either a new adapter or a finishing activity. A screen that closes on the null
        // list ends the wait, and the next assertion then fails.
        waitFor(() -> fragment.listView.getAdapter() != shown || fragment.getActivity().isFinishing());
        assertTrue(fragment.isAdded() && !fragment.getActivity().isFinishing());
        assertEquals(View.VISIBLE, fragment.emptyView.getVisibility());
    }

    @Test
    public void likeThenUnlike() {
        fragment.likeButton.performClick();
        // The like is stored under the post with owner a1, and the button then shows the count 1.
        waitFor(() -> fragment.likeButton.isChecked());
        JsonNode like = server.state().at("/likes/" + POST).get(0);
        assertEquals("a1", like.path("ownerId").asText());
        assertEquals("1", fragment.likeButton.getText().toString());

        fragment.likeButton.performClick();
        waitFor(() -> !fragment.likeButton.isChecked());
        // The unlike keeps the like entry and sets its hidden.status to true.
        assertTrue(server.state().at("/likes/" + POST).get(0).path("hidden").path("status").asBoolean());
    }
}
