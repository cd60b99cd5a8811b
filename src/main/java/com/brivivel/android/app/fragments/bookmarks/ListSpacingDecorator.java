/*
 * Gives a row a bottom offset of 16 dp, converted to pixels once when the decorator is built,
 * whenever the subclass asks for it; rows without a layout position get no offset.
 */
package com.brivivel.android.app.fragments.bookmarks;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.brivivel.android.app.utils.Utils;

/**
 * Leaves a gap below each list row for which {@link #needVerticalSpacer} says so.
 */
public abstract class ListSpacingDecorator extends RecyclerView.ItemDecoration {

    private final int spacing;

    public ListSpacingDecorator(Context context) {
        spacing = Utils.dipToPixels(context, 16);
    }

    protected abstract boolean needVerticalSpacer(RecyclerView parent, View view);

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // The && short-circuits, so needVerticalSpacer is only asked about rows that have a layout
        // position.
        if (parent.getChildLayoutPosition(view) != RecyclerView.NO_POSITION
                && needVerticalSpacer(parent, view)) {
            // Only the bottom is set; the other sides of outRect are left as they come.
            outRect.bottom = spacing;
        }
    }
}
