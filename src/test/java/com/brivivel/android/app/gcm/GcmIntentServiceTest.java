/*
 * Drives the push-message service the way the platform would: it builds the service with a
 * receive-action intent whose extras are the message fields, then checks what lands in the shadow
 * notification manager. Each test first shapes the fake server's state so the service has data to
 * fetch. It then pushes and polls for a notification keyed by a tag and one of the service's
 * notification ids. Setup logs in and reloads the profile before any push, because the chat test
 * shows that profile settings decide whether a chat notification is posted.
 */
package com.brivivel.android.app.gcm;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.brivivel.android.app.BackendTestBase;
import com.brivivel.android.app.activities.ModalEventActivity;
import com.brivivel.android.app.fragments.ChatFragment;
import com.brivivel.android.app.fragments.PostDetailsFragment;
import com.brivivel.android.app.model.profile.Badge;
import com.brivivel.confg1yg6x.R;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.google.android.gms.gcm.GcmListenerService;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowNotificationManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Push messages arrive at GcmIntentService as GCM hands them over. */
public class GcmIntentServiceTest extends BackendTestBase {

    /**
     * Shadow of the system notification manager; tests look up posted notifications in it by tag
     * and id.
     */
    private ShadowNotificationManager notifications;

    @Before
    public void setUp() {
        login("anna@example.com", "secret1");
        // Awaiting the profile reload here means each push is handled against settings that are
        // already loaded.
        await(stage(null).reactiveDataFacade().updateProfile(), 1);
        notifications = shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE));
    }

    /**
     * Arguments alternate key and value, so the count must be even, because the loop reads i + 1
     * for every key. For example, push("message", "Hi", "announcement", "e1") yields a bundle with
     * message=Hi and announcement=e1.
     */
    private static void push(String... keysAndValues) {
        Intent intent = new Intent(GcmListenerService.ACTION_RECEIVE);
        Bundle data = new Bundle();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            data.putString(keysAndValues[i], keysAndValues[i + 1]);
        }
        intent.putExtras(data);
        // Creating the service and starting one command (flags 0, start id 1) runs its receive
        // handling once, as a single delivered message would.
        Robolectric.buildService(GcmIntentService.class, intent).create().startCommand(0, 1);
    }

    /**
     * The notification is posted asynchronously, so this polls until one exists under both the tag
     * and the id, then returns it.
     */
    private Notification waitFor(String tag, int id) throws Exception {
        waitUntil(() -> notifications.getNotification(tag, id) != null);
        return notifications.getNotification(tag, id);
    }

    /**
     * Unwraps the PendingIntent saved on the notification, which shows where a tap on it would
     * lead.
     */
    private static Intent contentIntent(Notification n) {
        return shadowOf(n.contentIntent).getSavedIntent();
    }

    @Test
    public void likeShowsANotificationThatOpensThePost() throws Exception {
        // Adds a like entry to p1's notifications for the post that the push below names, so the
        // server holds a matching record for that item id.
        server.state().update(root -> ((ArrayNode) root.with("notifications").get("p1")).add(
                root.objectNode().put("id", "000000000299").put("type", "like").put("event", "e1")
                        .put("text", "Ben liked your post").put("createdAt", 1462873400000L)
                        .set("entry", root.objectNode().set("object",
                                root.objectNode().put("id", "000000000108").put("type", "post")))));

        // the post is open: the push refreshes it with Ben's like
        PostDetailsFragment post = (PostDetailsFragment) Robolectric.buildActivity(ModalEventActivity.class,
                ModalEventActivity.intent(app(), APP_ID, "e1", PostDetailsFragment.newInstance("000000000108", false)))
                .setup().get().getSupportFragmentManager().findFragmentById(R.id.content_frame);
        // A hidden progress view means the post finished its first load, so a later change in the
        // like count can only come from the refresh triggered by the push.
        waitUntil(() -> post.getView().findViewById(R.id.progress).getVisibility() == android.view.View.INVISIBLE);
        server.state().update(root -> {
            // The new like copies its owner from attendee a2 of event e1, so the refreshed post
            // receives a complete owner object.
            ObjectNode like = root.with("likes").withArray("000000000108").addObject().put("id", "l9").put("ownerId", "a2");
            for (com.fasterxml.jackson.databind.JsonNode attendee : root.path("attendees").path("e1")) {
                if ("a2".equals(attendee.path("id").asText())) {
                    like.set("owner", attendee.deepCopy());
                }
            }
            like.putObject("hidden").put("status", false);
        });
        // The notify extra carries the post id, which becomes both the notification tag and the
        // post that refreshes.
        push("message", "Ben liked your post", "notify", "000000000108");
        // The like button text reaching 1 proves that the open post reloaded after the push.
        waitUntil(() -> "1".equals(((android.widget.TextView) post.getView().findViewById(R.id.likeButton)).getText().toString()));

        // Even for a like, the notification is filed under the post id as tag together with the
        // announcement id.
        Intent open = contentIntent(waitFor("000000000108", GcmIntentService.ANNOUNCEMENT_NOTIFICATION_ID));
        assertEquals(ModalEventActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(PostDetailsFragment.class.getName(), open.getStringExtra("fragmentName"));

        // a like of another post gets its own notification; each still opens its own post
        server.state().update(root -> ((ArrayNode) root.with("notifications").get("p1")).add(
                root.objectNode().put("id", "000000000300").put("type", "like").put("event", "e1")
                        .put("text", "Carla liked your post").put("createdAt", 1462873500000L)
                        .set("entry", root.objectNode().set("object",
                                root.objectNode().put("id", "000000000107").put("type", "post")))));
        push("message", "Carla liked your post", "notify", "000000000107");
        // Different tags keep the two like notifications apart under the same id, and each content
        // intent carries its own itemId: 000000000107 here and 000000000108 for the first.
        Intent other = contentIntent(waitFor("000000000107", GcmIntentService.ANNOUNCEMENT_NOTIFICATION_ID));
        assertEquals("000000000107", other.getBundleExtra("fragmentArgs").getString("itemId"));
        assertEquals("000000000108", contentIntent(notifications.getNotification("000000000108",
                GcmIntentService.ANNOUNCEMENT_NOTIFICATION_ID)).getBundleExtra("fragmentArgs").getString("itemId"));
    }

    @Test
    public void chatMessageShowsTheConversationUnlessMessagingIsDisabled() throws Exception {
        server.state().update(root -> {
            // The new message is a copy of the third stored chat message with a fresh id and text,
            // so it keeps that message's sender and other fields.
            ObjectNode msg = ((ArrayNode) root.get("chat")).get(2).deepCopy();
            msg.put("id", "000000000398");
            ((ObjectNode) msg.get("entry")).put("text", "See you at lunch");
            ((ArrayNode) root.get("chat")).add(msg);
        });

        // The f extra names the sender's badge, which becomes the notification tag under the chat
        // id.
        push("message", "Ben Cole: See you at lunch", "chat", "000000000398", "f", "b2");

        Notification chat = waitFor("b2", GcmIntentService.CHAT_NOTIFICATION_ID);
        assertEquals(ChatFragment.class.getName(), contentIntent(chat).getStringExtra("fragmentName"));
        // With default settings the chat notification has a sound; the announcement test below
        // shows the opposite case once sound is turned off.
        assertNotNull(chat.sound);

        ((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        server.state().update(root -> root.with("profiles").with("p1").with("settings")
                .put("disable_messaging", "true"));
        // The changed setting only takes effect once the profile is reloaded from the server.
        await(stage(null).reactiveDataFacade().updateProfile(), 1);
        // This push also names an announcement, so waiting for that notification marks the point
        // at which the push has been handled; only after that point does the missing chat
        // notification mean anything.
        push("message", "Ben Cole: See you at lunch", "chat", "000000000398", "f", "b2",
                "announcement", "e2");
        waitFor("e2", GcmIntentService.ANNOUNCEMENT_NOTIFICATION_ID);
        assertNull(notifications.getNotification("b2", GcmIntentService.CHAT_NOTIFICATION_ID));
        // Puts the messaging setting back on the server once the checks have passed.
        server.state().update(root -> root.with("profiles").with("p1").with("settings")
                .put("disable_messaging", "false"));
    }

    /** Each sender's notification opens its own conversation, also when the sender's picture fails to load. */
    @Test
    public void chatsFromTwoSendersOpenTheirOwnConversations() throws Exception {
        server.state().update(root -> {
            ArrayNode chat = (ArrayNode) root.get("chat");
            // Two messages are copied from the same stored message with new ids and texts. The
            // second one gets a badge copied from /badges/p4/0, whose icon points at a path the
            // test server has no file for.
            ObjectNode fromBen = ((ObjectNode) chat.get(2).deepCopy()).put("id", "000000000398");
            ((ObjectNode) fromBen.get("entry")).put("text", "See you at lunch");
            ObjectNode fromDan = ((ObjectNode) chat.get(2).deepCopy()).put("id", "000000000399");
            ObjectNode dan = (ObjectNode) root.at("/badges/p4/0").deepCopy();
            ((ObjectNode) dan.get("attrs")).put("icon", server.url() + "/missing.png");
            ((ObjectNode) fromDan.get("entry")).put("text", "Coffee?").set("fromBadge", dan);
            chat.add(fromBen).add(fromDan);
        });

        // Pushed back to back with different f values, the two chats land under tags b2 and b4, so
        // neither replaces the other.
        push("message", "Ben Cole: See you at lunch", "chat", "000000000398", "f", "b2");
        push("message", "Dan Evans: Coffee?", "chat", "000000000399", "f", "b4");

        Notification fromDan = waitFor("b4", GcmIntentService.CHAT_NOTIFICATION_ID);
        Notification fromBen = waitFor("b2", GcmIntentService.CHAT_NOTIFICATION_ID);
        // Each content intent carries the sender's Badge as a parcelable, and its id must match
        // the tag of the notification it came from.
        assertEquals("b4", ((Badge) contentIntent(fromDan).getBundleExtra("fragmentArgs").getParcelable("badge")).id);
        assertEquals("b2", ((Badge) contentIntent(fromBen).getBundleExtra("fragmentArgs").getParcelable("badge")).id);
    }

    @Test
    public void announcementOpensTheAppSilentlyWhenSoundIsOff() throws Exception {
        // The sound flag lives in the app's "application" preferences and is written synchronously
        // with commit, so it is in place before the push is handled.
        app().getSharedPreferences("application", Context.MODE_PRIVATE).edit().putBoolean("SETTINGS_SOUND_ENABLED", false).commit();

        // An announcement push for event e1, with no chat or notify extra.
        push("message", "Doors open at 8:30", "announcement", "e1");

        Notification n = waitFor("e1", GcmIntentService.ANNOUNCEMENT_NOTIFICATION_ID);
        // Announcements open the main activity, not the modal screen that posts and chats use.
        assertEquals("com.brivivel.android.app.activities.MainActivity", contentIntent(n).getComponent().getClassName());
        assertNull(n.sound);
    }
}
