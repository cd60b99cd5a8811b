/*
 * ListView adapter for RSS entries. swap replaces the whole list, and getView reuses convertView
 * when one is given. The picture is chosen by whether the entry has an image URL and whether a
 * feed icon exists. The title is always set, while the snippet and the relative time go through
 * Utils.setValueOrHide.
 */
package com.brivivel.android.app.adapters.guide;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivivel.android.app.model.rss.RssFeed;
import com.brivivel.android.app.utils.Utils;
import com.brivivel.confg1yg6x.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of a news feed: the entry's first image (the feed's icon without one), title, snippet and
 * time. The icon may be 0 (a feed without a known icon).
 */
public class NewsAdapter extends BaseAdapter {

    private final Context context;
    private final int iconResource;
    /**
     * Starts empty so getCount works before the first swap.
     */
    private List<RssFeed.RssEntry> entries = new ArrayList<>();

    public NewsAdapter(Context context, int iconResource) {
        this.context = context;
        this.iconResource = iconResource;
    }

    public void swap(List<RssFeed.RssEntry> entries) {
        this.entries = Utils.emptyIfNull(entries);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return entries.size();
    }

    @Override
    public RssFeed.RssEntry getItem(int position) {
        return entries.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they are not stable across a swap.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.adapter_item_news, parent, false);
        final RssFeed.RssEntry entry = getItem(position);
        final ImageView imageView = (ImageView) view.findViewById(R.id.image_view);
        if (TextUtils.isEmpty(entry.imageURL)) {
            // Cancels any Picasso load still pending for a recycled view, so an older entry's
            // image cannot arrive after the icon is set.
            Picasso.with(context).cancelRequest(imageView);
            imageView.setImageResource(iconResource);
        } else if (iconResource == 0) {
            Picasso.with(context).load(entry.imageURL).into(imageView);
        } else {
            Picasso.with(context).load(entry.imageURL).placeholder(iconResource).into(imageView);
        }
        ((TextView) view.findViewById(R.id.title_text_view)).setText(entry.title);
        Utils.setValueOrHide(entry.contentSnippet, (TextView) view.findViewById(R.id.snippet_text_view));
        // A missing date gives null and the time line is hidden; otherwise the time is shown
        // relative to now.
        Utils.setValueOrHide(entry.publishedDate == null ? null
                        : DateUtils.getRelativeTimeSpanString(entry.publishedDate.getTime()).toString(),
                (TextView) view.findViewById(R.id.time_text_view));
        return view;
    }
}
