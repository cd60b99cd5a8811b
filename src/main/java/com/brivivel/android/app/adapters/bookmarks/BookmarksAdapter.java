/*
 * Shows bookmark groups in a RecyclerView, either as a flat list or under event header rows, with
 * one mixed list holding both kinds. A row's class decides its view type and layout. Event headers
 * get a name and icon, while group rows get a feature name and count and pass their group to the
 * click listener.
 */
package com.brivivel.android.app.adapters.bookmarks;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivivel.confg1yg6x.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import rx.functions.Action1;

/**
 * Bookmark groups (feature name and count), either flat or under a header per event.
 */
public class BookmarksAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_EVENT = 0;
    private static final int TYPE_GROUP = 1;

    private final Context context;
    private final String appIcon;
    /**
     * Each setter rebuilds this list from scratch, and getCurrentList hands out the same instance,
     * so callers see later rebuilds.
     */
    private final List<Object> currentList = new ArrayList<>();
    private Action1<BookmarksItemGroup> bookmarksClickListener;

    public BookmarksAdapter(Context context, String appIcon) {
        this.context = context;
        this.appIcon = appIcon;
    }

    public void setBookmarksClickListener(Action1<BookmarksItemGroup> bookmarksClickListener) {
        this.bookmarksClickListener = bookmarksClickListener;
    }

    /** The rows as shown: BookmarksEvent headers and BookmarksItemGroup rows. */
    public List<Object> getCurrentList() {
        return currentList;
    }

    public void setItemGroups(List<BookmarksItemGroup> groups) {
        currentList.clear();
        currentList.addAll(groups);
        notifyDataSetChanged();
    }

    public void setBookmarkEvents(List<BookmarksEvent> events) {
        currentList.clear();
        // Each event is followed by its own groups: an event A with two groups and an event B with
        // one give [A, g, g, B, g], with headers at 0 and 3.
        for (BookmarksEvent event : events) {
            currentList.add(event);
            currentList.addAll(event.items);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        return currentList.get(position) instanceof BookmarksEvent ? TYPE_EVENT : TYPE_GROUP;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layout = viewType == TYPE_EVENT ? R.layout.adapter_item_bookmarks_event
                : R.layout.adapter_item_bookmarks_group;
        View view = LayoutInflater.from(context).inflate(layout, parent, false);
        // A bare holder is enough because views are looked up on each bind.
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Object item = currentList.get(position);
        TextView nameView = (TextView) holder.itemView.findViewById(R.id.name_text_view);
        if (item instanceof BookmarksEvent) {
            BookmarksEvent event = (BookmarksEvent) item;
            nameView.setText(event.name);
            ImageView iconView = (ImageView) holder.itemView.findViewById(R.id.icon_image_view);
            // The APP_ICON marker swaps in the app icon url given at construction; an empty or
            // null url shows the placeholder.
            String url = BookmarksEvent.APP_ICON.equals(event.icon) ? appIcon : event.icon;
            if (TextUtils.isEmpty(url)) {
                iconView.setImageResource(R.drawable.bookmarks_event_placeholder);
            } else {
                Picasso.with(context).load(url).placeholder(R.drawable.bookmarks_event_placeholder)
                        .into(iconView);
            }
            // Header rows take no clicks; clearing drops any listener the view may hold.
            holder.itemView.setOnClickListener(null);
        } else {
            BookmarksItemGroup group = (BookmarksItemGroup) item;
            nameView.setText(group.featureName);
            ((TextView) holder.itemView.findViewById(R.id.count_text_view))
                    .setText(String.valueOf(group.count));
            // The listener is read at click time, so one set after binding still applies; with
            // none set, a tap does nothing.
            holder.itemView.setOnClickListener(v -> {
                if (bookmarksClickListener != null) {
                    bookmarksClickListener.call(group);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return currentList.size();
    }
}
