package com.brivivel.android.app.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.brivivel.android.app.adapters.guide.GuideItemsAdapter;
import com.brivivel.android.app.model.attendee.Attendee;
import com.brivivel.android.app.model.profile.BadgeAttributes;
import com.brivivel.android.app.utils.AvatarUtils;
import com.brivivel.android.app.widget.controller.BookmarkController;
import com.brivivel.confg1yg6x.R;

import java.util.ArrayList;
import java.util.List;

import rx.functions.Action1;

/**
 * Rows of attendees: avatar, name, "position @ company" and bookmark toggle. As a SectionIndexer it gives the
 * fast scroller each row's name.
 */
public class AttendeeAdapter extends RecyclerView.Adapter<AttendeeAdapter.ViewHolder> implements SectionIndexer {

    private final Context context;
    private final int avatarSize;
    private final BookmarkController bookmarkController;
    private List<Attendee> items = new ArrayList<>();
    private Action1<Attendee> onItemClickListener;

    public AttendeeAdapter(Context context, BookmarkController bookmarkController, List<Attendee> items) {
        this(context, bookmarkController);
        setItems(items);
    }

    public AttendeeAdapter(Context context, BookmarkController bookmarkController) {
        this.context = context;
        this.bookmarkController = bookmarkController;
        this.avatarSize = context.getResources().getDimensionPixelSize(R.dimen.attendee_row_avatar_size);
    }

    public void setOnItemClickListener(Action1<Attendee> onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void setItems(List<Attendee> items) {
        this.items = new ArrayList<>(items);
        notifyDataSetChanged();
    }

    public Attendee getItem(int position) {
        return items.get(position);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.adapter_item_attendee, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final Attendee attendee = items.get(position);
        BadgeAttributes attrs = attendee.badge.attrs;
        holder.name.setText(attrs.name);
        StringBuilder positionCompany = new StringBuilder();
        if (!TextUtils.isEmpty(attrs.position)) {
            positionCompany.append(attrs.position);
        }
        if (!TextUtils.isEmpty(attrs.company)) {
            if (positionCompany.length() != 0) {
                positionCompany.append(" @ ");
            }
            positionCompany.append(attrs.company);
        }
        holder.position.setText(positionCompany);
        holder.position.setVisibility(positionCompany.length() > 0 ? View.VISIBLE : View.GONE);
        AvatarUtils.loadAvatarForAttendee(context, attendee, holder.avatar, avatarSize);
        GuideItemsAdapter.bindBookmarkButton(holder.bookmarkButton, attendee, bookmarkController, null);
        holder.itemView.setOnClickListener(v -> {
            if (onItemClickListener != null) {
                onItemClickListener.call(attendee);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public Object[] getSections() {
        // never empty, so getSectionForPosition always points at an element
        String[] names = new String[Math.max(1, items.size())];
        names[0] = "";
        for (int i = 0; i < items.size(); i++) {
            names[i] = items.get(i).getSafeName();
        }
        return names;
    }

    @Override
    public int getPositionForSection(int sectionIndex) {
        return sectionIndex;
    }

    @Override
    public int getSectionForPosition(int position) {
        return Math.max(0, Math.min(position, items.size() - 1));
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView avatar;
        final TextView name;
        final TextView position;
        final View bookmarkButton;

        ViewHolder(View itemView) {
            super(itemView);
            avatar = (ImageView) itemView.findViewById(R.id.avatar_image_view);
            name = (TextView) itemView.findViewById(R.id.name_text_view);
            position = (TextView) itemView.findViewById(R.id.position_text_view);
            bookmarkButton = itemView.findViewById(R.id.bookmark_button);
        }
    }
}
