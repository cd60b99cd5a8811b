/*
 * Speaker rows built on GuideItemsAdapter. The row filling sits in the static bindSpeakerView, so
 * other code can fill the same row views with its own bookmark controller and callback. Inside the
 * adapter, bindItem passes no controller, and the base onBindViewHolder binds the toggle
 * afterwards.
 */
package com.brivivel.android.app.adapters.guide;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.brivivel.android.app.model.features.items.Speaker;
import com.brivivel.android.app.widget.controller.BookmarkController;
import com.brivivel.confg1yg6x.R;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.List;

import rx.functions.Action0;

/**
 * Speakers list: round photo, name, position and company, bookmark toggle.
 */
public class SpeakersAdapter extends GuideItemsAdapter<Speaker, SpeakersAdapter.SpeakerViewHolder> {

    public SpeakersAdapter(Context context, BookmarkController bookmarkController, List<Speaker> speakers) {
        super(context, bookmarkController, speakers);
    }

    @Override
    public SpeakerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new SpeakerViewHolder(inflateRow(parent));
    }

    @Override
    protected void bindItem(SpeakerViewHolder holder, Speaker speaker) {
        bindSpeakerView(holder, speaker, context, null, null);
    }

    /**
     * Fills a speaker row; with a bookmark controller its toggle is bound too, and onBookmarkChanged
     * runs after each tap on it.
     */
    public static void bindSpeakerView(SpeakerViewHolder holder, Speaker speaker, Context context,
                                       BookmarkController bookmarkController, Action0 onBookmarkChanged) {
        // The oval shape is set only when the layout's photo view is a RoundedImageView; any other
        // ImageView is left as is.
        if (holder.photoImageView instanceof RoundedImageView) {
            ((RoundedImageView) holder.photoImageView).setOval(true);
        }
        loadImage(context, speaker.image, R.drawable.speaker_placeholder, holder.photoImageView);
        holder.nameTextView.setText(speaker.name);
        holder.setDetails(speaker.position, speaker.company);
        // With a null controller this does nothing, leaving the toggle to the caller.
        bindBookmarkButton(holder.bookmarkButton, speaker, bookmarkController, onBookmarkChanged);
    }

    /**
     * Adds nothing to ItemViewHolder; it gives bindSpeakerView and the adapter its own holder
     * type.
     */
    public static class SpeakerViewHolder extends GuideItemsAdapter.ItemViewHolder {
        public SpeakerViewHolder(View itemView) {
            super(itemView);
        }
    }
}
