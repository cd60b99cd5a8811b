/*
 * Drives ChatController against the backend test server as one logged-in user. openChatWith binds
 * a chat to a badge id and collects every list the controller emits in a TestSubscriber.
 * shownWithText reads only the latest of those lists, and onServer searches the server's /chat
 * state for a text. A message not yet delivered shows as a FakeMessage, and
 * ChatController.isFailed tells whether one was refused.
 */
package com.brivivel.android.app.providers;

import com.brivivel.android.app.BackendTestBase;
import com.brivivel.android.app.model.chat.Message;
import com.brivivel.android.app.model.profile.Badge;
import com.brivivel.confg1yg6x.R;
import com.fasterxml.jackson.databind.JsonNode;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import rx.Observable;
import rx.observers.TestSubscriber;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Chat sending: the message shows at once, reaches the server, a refused one is marked failed
 * with its reason; retry and cancel.
 */
public class ChatControllerTest extends BackendTestBase {

    private ChatController chat;
    private TestSubscriber<List<Message>> shown;

    private void openChatWith(String badgeId) {
        login("anna@example.com", "secret1");
        chat = stage(null).chatController();
        // serverData reads the first badge stored for p1 into a Badge. The last argument is a
        // constant Observable of false.
        chat.setData(app(), serverData("/badges/p1/0", Badge.class), badgeId, Observable.just(false));
        shown = new TestSubscriber<>();
        chat.chatUpdates().subscribe(shown);
    }

    private Message shownWithText(String text) {
        // Only the latest emitted list counts. A message removed later therefore reads as null
        // even though earlier lists held it.
        List<List<Message>> lists = shown.getOnNextEvents();
        if (lists.isEmpty()) {
            return null;
        }
        for (Message m : lists.get(lists.size() - 1)) {
            if (text.equals(m.entry.text)) {
                return m;
            }
        }
        return null;
    }

    private static boolean onServer(String text) {
        for (JsonNode m : server.state().at("/chat")) {
            if (text.equals(m.at("/entry/text").asText())) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void sendShowsAtOnceAndDelivers() throws Exception {
        openChatWith("b2");

        chat.send("See you at the keynote");

        // shown at once as a pending message (the delivered one may already have replaced it)
        waitUntil(() -> {
            for (List<Message> list : shown.getOnNextEvents()) {
                for (Message m : list) {
                    if (m instanceof FakeMessage && "See you at the keynote".equals(m.entry.text)) {
                        return true;
                    }
                }
            }
            return false;
        });
        waitUntil(() -> onServer("See you at the keynote"));
        // Passes once the latest list holds the text as a delivered message rather than a
        // FakeMessage.
        waitUntil(() -> shownWithText("See you at the keynote") != null
                && !(shownWithText("See you at the keynote") instanceof FakeMessage));
    }

    @Test
    public void refusedMessageFailsWithReasonThenRetryAndCancel() throws Exception {
        // The test flips disable_messaging on profile p3's settings below and expects that to
        // govern sends to badge b3. While it is on, the send is refused.
        openChatWith("b3");

        chat.send("Hello Carla");
        waitUntil(() -> ChatController.isFailed(shownWithText("Hello Carla")));
        FakeMessage failed = (FakeMessage) shownWithText("Hello Carla");
        // A refusal also raises a toast with the recipient_disabled_messaging text.
        assertEquals(app().getString(R.string.recepient_disabled_messaging),
                ShadowToast.getTextOfLatestToast());
        assertFalse(onServer("Hello Carla"));

        server.state().update(root -> root.with("profiles").with("p3").with("settings")
                .put("disable_messaging", "false"));
        // Retry reuses the same FakeMessage object. Once the message is delivered, that object no
        // longer counts as failed.
        chat.retry(failed);
        waitUntil(() -> onServer("Hello Carla"));
        assertFalse(ChatController.isFailed(failed));

        server.state().update(root -> root.with("profiles").with("p3").with("settings")
                .put("disable_messaging", "true"));
        chat.send("Never mind");
        waitUntil(() -> ChatController.isFailed(shownWithText("Never mind")));
        // Cancelling the failed message must remove it from the latest list, while the earlier
        // delivered "Hello Carla" stays.
        chat.cancel((FakeMessage) shownWithText("Never mind"));
        waitUntil(() -> shownWithText("Never mind") == null);
        assertTrue(shownWithText("Hello Carla") != null);
    }
}
