/*
 * Drives the one-to-one chat screen against the test server, with a user logged in before each
 * test. Each test checks both the adapter the user sees and the chat records the server stores.
 * Each test opens a chat through chatWith, which refreshes the profile and badges first. It then
 * sends text with type and polls with waitUntil until the adapter or the server state matches.
 * Adapter position 0 holds the newest message, so a just-sent message appears there and the oldest
 * one sits at the end. Messaging is switched per profile with serverSetting, which lets tests make
 * sends fail and then recover.
 */
package com.brivivel.android.app.fragments;

import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.brivivel.android.app.fragments.settings.GeneralSettingsFragment;
import com.brivivel.android.app.model.chat.Message;
import com.brivivel.android.app.model.profile.Badge;
import com.brivivel.android.app.providers.ChatController;
import com.brivivel.android.app.providers.ReactiveDataFacade;
import com.fasterxml.jackson.databind.JsonNode;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Chat one to one. */
public class ChatFragmentTest extends PeopleTestBase {

    @Before
    public void loggedInAsAnna() {
        // each test starts from the seed's conversations
        restart("social");
        login("anna@example.com", "secret1");
    }

    /**
     * The profile and badges are awaited before the fragment is created, so the chat opens on
     * current data. The other side of the chat is the first badge the server stores under the
     * given profile id, and "b1" is passed as the other badge.
     */
    private ChatFragment chatWith(String profileId) {
        ReactiveDataFacade facade = stage("e1").reactiveDataFacade();
        await(facade.updateProfile(), 1);
        await(facade.updateMyBadges(), 1);
        Badge opponent = serverData("/badges/" + profileId + "/0", Badge.class);
        return open("e1", ChatFragment.newInstance("b1", opponent));
    }

    /**
     * Scans every record in the server's /chat array. On a record without entry or text, path
     * yields an empty string rather than null, so such records simply don't match.
     */
    private static boolean serverHasMessage(String text) {
        for (JsonNode m : server.state().at("/chat")) {
            if (text.equals(m.path("entry").path("text").asText())) {
                return true;
            }
        }
        return false;
    }

    /**
     * The text has to be in the field before the click, as a user would type it, because the send
     * takes whatever the field holds at click time.
     */
    private static void type(ChatFragment chat, String text) {
        chat.messageEditText.setText(text);
        chat.sendButton.performClick();
    }

    @Test
    public void sentMessageShowsAtOnceThenIsDelivered() throws Exception {
        ChatFragment chat = chatWith("p2");
        // The seed holds three messages with p2. All of them have to be loaded before the new one
        // is counted.
        waitUntil(() -> chat.mAdapter.getItemCount() == 3);

        type(chat, "Hello Ben");

        // This is checked right after the click with no wait, because the message is placed at the
        // top locally before the server answers.
        assertEquals("Hello Ben", chat.mAdapter.getItem(0).entry.text);
        waitUntil(() -> serverHasMessage("Hello Ben"));
        // A non-null id marks the message as stored by the server. A count of 4 (3 seeded + 1)
        // shows that the pending copy was not added a second time.
        waitUntil(() -> chat.mAdapter.getItem(0).id != null && chat.mAdapter.getItemCount() == 4);
        assertEquals("", chat.messageEditText.getText().toString());
    }

    @Test
    public void failedMessageCanBeRetried() throws Exception {
        ChatFragment chat = chatWith("p3");
        type(chat, "Hi Carla");
        // The p3 conversation starts empty and p3's messaging is only turned on below, so this
        // first send fails and is the only item.
        waitUntil(() -> chat.mAdapter.getItemCount() == 1 && ChatController.isFailed(chat.mAdapter.getItem(0)));
        // Clears the recorded dialogs, so getLatestDialog below returns the action dialog opened
        // by the row click and not an older one.
        ShadowDialog.reset();

        serverSetting("p3", "disable_messaging", "false");
        // With p3 re-enabled, tapping the failed row opens its action list, and its first entry is
        // picked to resend.
        chat.mRecyclerView.findViewHolderForAdapterPosition(0).itemView.performClick();
        AlertDialog actions = (AlertDialog) ShadowDialog.getLatestDialog();
        actions.getListView().performItemClick(actions.getListView(), 0, 0);

        waitUntil(() -> serverHasMessage("Hi Carla"));
        // The message at the top must end up neither failed nor without a server id.
        waitUntil(() -> !ChatController.isFailed(chat.mAdapter.getItem(0)) && chat.mAdapter.getItem(0).id != null);
    }

    @Test
    public void withMessagingDisabledTheDialogLeadsToTheSetting() throws Exception {
        // The logged-in profile p1 has messaging off before the chat opens.
        serverSetting("p1", "disable_messaging", "true");
        ChatFragment chat = chatWith("p2");

        // Calls the focus listener directly to simulate the field gaining focus, which shows the
        // alert while messaging is off.
        chat.messageEditText.getOnFocusChangeListener().onFocusChange(chat.messageEditText, true);
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the navigation started by the positive button settle before the shown fragment is
        // checked.
        idle(10);

        assertTrue(shown() instanceof GeneralSettingsFragment);
    }

    /** The chat reads the profile's setting as it is when asked, not as it was when opened. */
    @Test
    public void theChatFollowsTheMessagingSettingAsItChanges() throws Exception {
        ChatFragment chat = chatWith("p2");
        waitUntil(() -> chat.mAdapter.getItemCount() == 3);
        ReactiveDataFacade facade = stage("e1").reactiveDataFacade();
        // The setting changes on the server after the chat has opened. Without the updateProfile
        // call below, the app would still hold the enabled value.
        serverSetting("p1", "disable_messaging", "true");
        await(facade.updateProfile(), 1);

        chat.messageEditText.getOnFocusChangeListener().onFocusChange(chat.messageEditText, true);
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        // The send still goes ahead while the dialog is showing. It must fail and never reach the
        // server.
        type(chat, "While off");
        waitUntil(() -> ChatController.isFailed(chat.mAdapter.getItem(0)));
        assertFalse(serverHasMessage("While off"));

        serverSetting("p1", "disable_messaging", "false");
        // The profile is refreshed again so the re-enabled setting applies before the next send.
        await(facade.updateProfile(), 1);
        type(chat, "Back on");
        waitUntil(() -> serverHasMessage("Back on"));
    }

    @Test
    public void clearingWithAFailedMessageOnTopStillShowsLaterMessages() throws Exception {
        ChatFragment chat = chatWith("p2");
        waitUntil(() -> chat.mAdapter.getItemCount() == 3);
        // Here the recipient p2, not the logged-in profile, has messaging off, which is also
        // enough to make the send fail.
        serverSetting("p2", "disable_messaging", "true");
        type(chat, "Not delivered");
        waitUntil(() -> ChatController.isFailed(chat.mAdapter.getItem(0)));

        // Clicks the chat's clear item in the activity's options menu.
        org.robolectric.Shadows.shadowOf(activity).clickMenuItem(com.brivivel.confg1yg6x.R.id.chat_clear);
        // Waits until p1's briefcase on the server contains the given string, which shows the
        // clear was stored.
        waitUntil(() -> server.state().at("/briefcases/p1").toString().contains("000000000303"));

        serverSetting("p2", "disable_messaging", "false");
        type(chat, "After the clear");
        // The new message must show at the top with a server id, even though a failed message was
        // the latest one before the clear.
        waitUntil(() -> chat.mAdapter.getItemCount() > 0 && "After the clear".equals(chat.mAdapter.getItem(0).entry.text)
                && chat.mAdapter.getItem(0).id != null);
    }

    @Test
    public void clearedConversationKeepsItsOldMessagesHidden() throws Exception {
        ChatFragment chat = chatWith("p2");
        waitUntil(() -> chat.mAdapter.getItemCount() == 3);

        org.robolectric.Shadows.shadowOf(activity).clickMenuItem(com.brivivel.confg1yg6x.R.id.chat_clear);
        // This is asserted without waiting, because the clear empties the list locally at once.
        assertEquals(0, chat.mAdapter.getItemCount());
        // Only then is the server side checked: p1's briefcase gains a chat-clear record.
        waitUntil(() -> server.state().at("/briefcases/p1").toString().contains("chat-clear"));

        ChatFragment again = chatWith("p2");
        // Gives the reopened chat time to load. It must still show nothing, because the cleared
        // messages stay hidden.
        idle(200);
        assertEquals(0, again.mAdapter.getItemCount());
    }

    @Test
    public void pullingLoadsTheOlderPageFromTheServer() throws Exception {
        // 40 messages with Dan, older than all others: the first page (20) holds only the newest of them
        server.state().update(root -> {
            // Each i from 1 to 40 adds one record. For example, i=1 gets id 000000000201 and goes
            // from p4's badge to p1's, one minute after the base time; i=40 is the newest of the
            // batch.
            for (int i = 1; i <= 40; i++) {
                com.fasterxml.jackson.databind.node.ObjectNode m = root.withArray("chat").addObject();
                m.put("id", String.format("0000000002%02d", i));
                com.fasterxml.jackson.databind.node.ObjectNode entry = m.putObject("entry");
                // Even i sends from p1 to p4 and odd i from p4 to p1, so both directions appear.
                // deepCopy keeps the stored badge nodes from being shared between records.
                entry.set("fromBadge", root.at("/badges/p" + (i % 2 == 0 ? 1 : 4) + "/0").deepCopy());
                entry.set("toBadge", root.at("/badges/p" + (i % 2 == 0 ? 4 : 1) + "/0").deepCopy());
                entry.put("event", "e1").put("text", "Old " + i).put("createdAt", 1462860000000L + i * 60000L);
            }
        });
        ChatFragment chat = chatWith("p4");
        waitUntil(() -> chat.mAdapter.getItemCount() > 0);
        // Fewer than 20 of these show at first, because the first page is shared with the newer
        // messages.
        assertTrue(chat.mAdapter.getItemCount() < 20);

        // SwipeRefreshLayout keeps its listener in a private field. Reading it by reflection lets
        // the test fire onRefresh as a pull would, without a touch gesture.
        java.lang.reflect.Field listener = android.support.v4.widget.SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener) listener.get(chat.mSwipeLayout)).onRefresh();

        waitUntil(() -> chat.mAdapter.getItemCount() == 40);
        // Position 39 holds the oldest message, the one added with i=1.
        assertEquals("Old 1", chat.mAdapter.getItem(39).entry.text);
    }
}
