/*
 * Binds exhibitor rows on top of GuideItemsAdapter. The base class holds the item list and wires
 * the bookmark toggle and the row tap, so this class only creates the shared row holder and fills
 * the picture, the name and the booth.
 */
package com.brivivel.android.app.adapters.guide;

import android.content.Context;
import android.view.ViewGroup;

import com.brivivel.android.app.model.features.items.Exhibitor;
import com.brivivel.android.app.widget.controller.BookmarkController;
import com.brivivel.confg1yg6x.R;

import java.util.List;

/**
 * Exhibitors list: logo, name, booth, bookmark toggle.
 */
public class ExhibitorsAdapter extends GuideItemsAdapter<Exhibitor, GuideItemsAdapter.ItemViewHolder> {

    public ExhibitorsAdapter(Context context, BookmarkController bookmarkController, List<Exhibitor> items) {
        super(context, bookmarkController, items);
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ItemViewHolder(inflateRow(parent));
    }

    @Override
    protected void bindItem(ItemViewHolder holder, Exhibitor item) {
        // With no image URL the wide placeholder is set directly; otherwise Picasso shows it while
        // the logo loads.
        loadImage(context, item.image, R.drawable.wide_guide_placeholder, holder.photoImageView);
        holder.nameTextView.setText(item.name);
        holder.setDetails(item.booth, null);
    }
}
