/*
 * ListView adapter for a thread's replies. getView reuses convertView and fills the name, avatar,
 * relative time and text from the reply at that position. It also sets a long-press handler that
 * passes the position and the reply to ReplyEventListener.
 */
package com.brivivel.android.app.adapters.timeline;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivivel.android.app.model.timeline.TimelineDetails;
import com.brivivel.android.app.utils.AvatarUtils;
import com.brivivel.android.app.utils.Utils;
import com.brivivel.confg1yg6x.R;

import java.util.List;

/**
 * The replies of a post or photo thread; a long press on a row goes to the listener.
 */
public class RepliesAdapter extends BaseAdapter {

    public interface ReplyEventListener {
        void onReplyLongClick(int position, TimelineDetails.Reply reply);
    }

    private final Context context;
    /**
     * Kept as given; a null list shows no rows.
     */
    private final List<TimelineDetails.Reply> replies;
    private final ReplyEventListener listener;

    public RepliesAdapter(Context context, List<TimelineDetails.Reply> replies, ReplyEventListener listener) {
        this.context = context;
        this.replies = replies;
        this.listener = listener;
    }

    @Override public int getCount() {
        return replies == null ? 0 : replies.size();
    }

    @Override public TimelineDetails.Reply getItem(int position) {
        return replies.get(position);
    }

    /**
     * Ids are positions, so they are not stable if the list changes.
     */
    @Override public long getItemId(int position) {
        return position;
    }

    @Override public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.adapter_item_reply, parent, false);
        TimelineDetails.Reply reply = getItem(position);
        TextView name = (TextView) view.findViewById(R.id.reply_name);
        // The name and avatar are filled only when the reply has an owner; the avatar is loaded at
        // the avatar_size dimension.
        if (reply.owner != null) {
            name.setText(reply.owner.getSafeName());
            AvatarUtils.loadAvatarForAttendee(context, reply.owner, (ImageView) view.findViewById(R.id.reply_avatar),
                    context.getResources().getDimensionPixelSize(R.dimen.avatar_size));
        }
        ((TextView) view.findViewById(R.id.reply_time)).setText(reply.createdAt == null ? null
                : Utils.getRelativeTimeSpanString(reply.createdAt.getTime(), context));
        ((TextView) view.findViewById(R.id.reply_text)).setText(reply.text);
        view.setOnLongClickListener(v -> {
            // The listener must not be null. Returning true consumes the long press, so no click
            // follows it.
            listener.onReplyLongClick(position, reply);
            return true;
        });
        return view;
    }
}
