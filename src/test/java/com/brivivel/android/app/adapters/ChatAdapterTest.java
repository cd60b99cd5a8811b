/*
 * Sends a chat message as Anna through ChatController, with recipient badge b3, while every update
 * list is swapped into a ChatAdapter. Messaging is disabled on profile p3 at first, so the send is
 * refused: the row is marked failed and a toast shows. The test then enables messaging and retries
 * from the row's action dialog. It waits for the server to store the message and for the adapter
 * to show it delivered, then sets the flag back.
 */
package com.brivivel.android.app.adapters;

import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.brivivel.android.app.BackendTestBase;
import com.brivivel.android.app.model.profile.Badge;
import com.brivivel.android.app.providers.ChatController;
import com.brivivel.confg1yg6x.R;
import com.fasterxml.jackson.databind.JsonNode;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import rx.Observable;
import rx.Subscription;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/**
 * Chat through ChatController and ChatAdapter: a message shows at once and is then
 * delivered; a refused one is marked failed with the server's reason and can be retried.
 */
public class ChatAdapterTest extends BackendTestBase {

    /**
     * True when any stored chat entry's text equals the given text.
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
     * Writes the disable_messaging setting on profile p3 as a string.
     */
    private static void messagingOfCarla(String disabled) {
        server.state().update(root -> root.with("profiles").with("p3").with("settings")
                .put("disable_messaging", disabled));
    }

    /**
     * Creates and binds a holder the way RecyclerView would, without any layout, so a row's text
     * and click can be reached by position.
     */
    private ChatAdapter.ViewHolder row(ChatAdapter adapter, RecyclerView parent, int position) {
        ChatAdapter.ViewHolder holder = adapter.onCreateViewHolder(parent, adapter.getItemViewType(position));
        adapter.onBindViewHolder(holder, position);
        return holder;
    }

    @Test
    public void messageShowsAtOnceAndARefusedOneCanBeRetried() throws Exception {
        login("anna@example.com", "secret1");
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        RecyclerView parent = new RecyclerView(activity);
        parent.setLayoutManager(new LinearLayoutManager(activity));
        ChatController chat = stage("e1").chatController();
        chat.setData(activity, serverData("/badges/p1/0", Badge.class), "b3", Observable.just(false));
        ChatAdapter adapter = new ChatAdapter(activity, "b1", chat);
        java.util.concurrent.atomic.AtomicInteger lists = new java.util.concurrent.atomic.AtomicInteger();
        // Every emitted list replaces the adapter's data; the counter lets the test wait for the
        // first list before sending.
        Subscription updates = chat.chatUpdates().subscribe(messages -> {
            lists.incrementAndGet();
            adapter.swap(messages);
        });
        waitUntil(() -> lists.get() > 0);

        chat.send("Hi Carla");

        // The message appears at position 0 at once, still without the id it gets only once the
        // server accepts it.
        assertEquals("Hi Carla", adapter.getItem(0).entry.text);
        assertNull(adapter.getItem(0).id);
        waitUntil(() -> ChatController.isFailed(adapter.getItem(0)));
        // The refusal shows the recipient-disabled toast, and the row's status reads failed.
        assertEquals(activity.getString(R.string.recepient_disabled_messaging), ShadowToast.getTextOfLatestToast());
        assertEquals(activity.getString(R.string.chat_message_failed),
                row(adapter, parent, 0).status.getText().toString());

        // Messaging is enabled on the server before the retry, so the resend is accepted.
        messagingOfCarla("false");
        row(adapter, parent, 0).itemView.performClick();
        AlertDialog actions = (AlertDialog) ShadowDialog.getLatestDialog();
        // The first item of the row's action list is the one the test uses to resend.
        actions.getListView().performItemClick(actions.getListView(), 0, 0);

        waitUntil(() -> serverHasMessage("Hi Carla"));
        // After the resend there is still a single row, not a copy, and it has an id and is no
        // longer failed.
        waitUntil(() -> adapter.getItemCount() == 1 && adapter.getItem(0).id != null
                && !ChatController.isFailed(adapter.getItem(0)));
        assertEquals(0, adapter.getItemViewType(0));
        updates.unsubscribe();
        // Puts the seed's value back, since later tests use the same server state.
        messagingOfCarla("true");
    }
}
