/*
 * ListView adapter for twitter4j statuses. The row filling sits in the static bind, so one method
 * fills both list rows and any other view with the same ids. getView reuses convertView when given
 * and passes it to bind with the status at that position.
 */
package com.brivivel.android.app.adapters.guide;

import android.content.Context;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivivel.android.app.utils.Utils;
import com.brivivel.confg1yg6x.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import twitter4j.Status;

/**
 * Rows of tweets: author's picture, name and screen name, text and time.
 */
public class TwitterAdapter extends BaseAdapter {

    private final Context context;
    private List<Status> statuses;

    public TwitterAdapter(Context context, List<Status> statuses) {
        this.context = context;
        // Must not be null here. Only swap replaces null with an empty list, and getCount calls
        // size() on this field.
        this.statuses = statuses;
    }

    public void swap(List<Status> statuses) {
        this.statuses = statuses != null ? statuses : new ArrayList<>();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return statuses.size();
    }

    @Override
    public Status getItem(int position) {
        return statuses.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are tweet ids, so they follow the tweet rather than its position.
        return statuses.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.adapter_item_tweet, parent, false);
        bind(context, view, getItem(position));
        return view;
    }

    /** Fills a tweet row (also the tweet details screen, which shows the same views). */
    public static void bind(Context context, View view, Status status) {
        final ImageView avatar = (ImageView) view.findViewById(R.id.avatar_image_view);
        // A status without a user yields no avatar URL and the placeholder is shown; the name and
        // the screen name become null too.
        final String avatarUrl = status.getUser() == null ? null : status.getUser().getProfileImageURL();
        if (avatarUrl == null || avatarUrl.isEmpty()) {
            avatar.setImageResource(R.drawable.speaker_placeholder);
        } else {
            Picasso.with(context).load(avatarUrl).placeholder(R.drawable.speaker_placeholder).into(avatar);
        }
        ((TextView) view.findViewById(R.id.name_text_view)).setText(
                status.getUser() == null ? null : status.getUser().getName());
        // The screen name is formatted through the screen_name_s string resource, and the line is
        // hidden when there is no user.
        Utils.setValueOrHide(status.getUser() == null ? null
                        : context.getString(R.string.screen_name_s, status.getUser().getScreenName()),
                (TextView) view.findViewById(R.id.screen_name_text_view));
        ((TextView) view.findViewById(R.id.text_text_view)).setText(status.getText());
        // Tweets without a creation date hide the time line; others show the time relative to now.
        Utils.setValueOrHide(status.getCreatedAt() == null ? null
                        : DateUtils.getRelativeTimeSpanString(status.getCreatedAt().getTime()).toString(),
                (TextView) view.findViewById(R.id.time_text_view));
    }
}
