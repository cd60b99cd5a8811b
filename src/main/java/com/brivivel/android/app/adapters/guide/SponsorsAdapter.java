/*
 * Sponsor rows built on GuideItemsAdapter. This class only creates the shared row holder and fills
 * the logo, the name and the level, while the base class wires the bookmark toggle and the tap.
 */
package com.brivivel.android.app.adapters.guide;

import android.content.Context;
import android.view.ViewGroup;

import com.brivivel.android.app.model.features.items.Sponsor;
import com.brivivel.android.app.widget.controller.BookmarkController;
import com.brivivel.confg1yg6x.R;

import java.util.List;

/**
 * Sponsors list: logo, name, sponsor level, bookmark toggle.
 */
public class SponsorsAdapter extends GuideItemsAdapter<Sponsor, GuideItemsAdapter.ItemViewHolder> {

    public SponsorsAdapter(Context context, BookmarkController bookmarkController, List<Sponsor> items) {
        super(context, bookmarkController, items);
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ItemViewHolder(inflateRow(parent));
    }

    @Override
    protected void bindItem(ItemViewHolder holder, Sponsor item) {
        loadImage(context, item.image, R.drawable.wide_guide_placeholder, holder.photoImageView);
        holder.nameTextView.setText(item.name);
        // Sponsors use a single detail line; null for the company line hides it.
        holder.setDetails(item.level, null);
    }
}
