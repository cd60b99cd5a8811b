/*
 * Binds one conversation's messages into two row layouts, chosen per message by whether it counts
 * as mine. swap replaces the whole list, getItemViewType picks the layout and onBindViewHolder
 * fills the text and a status line. A failed message routes its tap through showFailedActions to
 * the ChatController, which retries or cancels it.
 */
package com.brivivel.android.app.adapters;

import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brivivel.android.app.model.chat.Message;
import com.brivivel.android.app.providers.ChatController;
import com.brivivel.android.app.providers.FakeMessage;
import com.brivivel.confg1yg6x.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Messages of one conversation, newest first: mine on the right, the opponent's on the left. A
 * message of mine that failed to send offers retry or delete on a tap.
 */
public class ChatAdapter extends RecyclerView.Adapter<ChatAdapter.ViewHolder> {

    private static final int TYPE_MINE = 0;
    private static final int TYPE_THEIRS = 1;

    private final Context context;
    private final String myBadgeId;
    private final ChatController chatController;
    private List<Message> items = new ArrayList<>();

    public ChatAdapter(Context context, String myBadgeId, ChatController chatController) {
        this.context = context;
        this.myBadgeId = myBadgeId;
        this.chatController = chatController;
    }

    /**
     * Copies the given list, so later changes to the caller's list do not reach the adapter until
     * the next swap; every row is then redrawn.
     */
    public void swap(List<Message> messages) {
        items = new ArrayList<>(messages);
        notifyDataSetChanged();
    }

    public Message getItem(int position) {
        return items.get(position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        Message message = items.get(position);
        // A FakeMessage counts as mine without any sender check. Since && binds tighter than ||,
        // any other message is mine only when its sender badge is present and its id equals
        // myBadgeId. A message with no fromBadge therefore gets the theirs layout.
        boolean mine = message instanceof FakeMessage
                || message.entry.fromBadge != null && message.entry.fromBadge.id.equals(myBadgeId);
        return mine ? TYPE_MINE : TYPE_THEIRS;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layout = viewType == TYPE_MINE ? R.layout.adapter_item_chat_mine : R.layout.adapter_item_chat_theirs;
        return new ViewHolder(LayoutInflater.from(context).inflate(layout, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final Message message = items.get(position);
        holder.text.setText(message.entry.text);
        // A failed message is cast to FakeMessage for the dialog, so ChatController.isFailed must
        // hold only for FakeMessage instances.
        if (ChatController.isFailed(message)) {
            holder.status.setText(R.string.chat_message_failed);
            holder.itemView.setOnClickListener(v -> showFailedActions((FakeMessage) message));
        } else {
            // Holders are recycled, so a listener left over from a failed message must be cleared
            // here.
            holder.itemView.setOnClickListener(null);
            // A message with no server id is still on its way and reads as sending. With an id,
            // the creation time is shown in the device's 12 or 24 hour style, or nothing when
            // there is no time.
            if (message.id == null) {
                holder.status.setText(R.string.chat_message_sending);
            } else if (message.entry.createdAt != null) {
                holder.status.setText(DateFormat.getTimeFormat(context).format(message.entry.createdAt));
            } else {
                holder.status.setText(null);
            }
        }
    }

    private void showFailedActions(FakeMessage message) {
        new AlertDialog.Builder(context)
                .setItems(new CharSequence[]{context.getString(R.string.chat_retry), context.getString(R.string.chat_delete)},
                        (dialog, which) -> {
                            // which is the index into the items array: 0 is retry, 1 is delete.
                            if (which == 0) {
                                chatController.retry(message);
                            } else {
                                chatController.cancel(message);
                            }
                        })
                .show();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView text;
        final TextView status;

        ViewHolder(View itemView) {
            super(itemView);
            text = (TextView) itemView.findViewById(R.id.chat_message_text);
            status = (TextView) itemView.findViewById(R.id.chat_message_status);
        }
    }
}
