/*
 * Chooses a divider for each adapter position from that row's view type and the next row's.
 * getItemOffsets reserves room after the row and onDraw paints there. Both go through
 * dividerAfter, so the reserved space and the painted divider always match. orientation decides
 * whether the room goes below the row (divider height) or to its right (divider width).
 */
package com.brivivel.android.app.widget.decorators;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Draws a divider after each row, vertical or horizontal: the section divider where the next row
 * has another view type, the item divider between rows of one type.
 */
public class TwoWayDividerDecoration extends RecyclerView.ItemDecoration {

    private final Drawable sectionDivider;
    private final Drawable itemDivider;
    /**
     * Any value other than VERTICAL is handled as horizontal.
     */
    private final int orientation;

    /**
     * @param orientation {@link LinearLayoutManager#VERTICAL} or {@link LinearLayoutManager#HORIZONTAL}
     */
    public TwoWayDividerDecoration(Drawable sectionDivider, Drawable itemDivider, int orientation) {
        this.sectionDivider = sectionDivider;
        this.itemDivider = itemDivider;
        this.orientation = orientation;
    }

    /**
     * Returns null when there is no adapter, for NO_POSITION (a view being removed), and for the
     * last row. Example: with view types [0, 1, 1], position 0 gets the section divider, position
     * 1 the item divider, and position 2 none.
     */
    private Drawable dividerAfter(RecyclerView parent, int position) {
        RecyclerView.Adapter adapter = parent.getAdapter();
        if (adapter == null || position == RecyclerView.NO_POSITION || position >= adapter.getItemCount() - 1) {
            return null;
        }
        return adapter.getItemViewType(position) != adapter.getItemViewType(position + 1)
                ? sectionDivider : itemDivider;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        Drawable divider = dividerAfter(parent, parent.getChildAdapterPosition(view));
        if (divider == null) {
            return;
        }
        if (orientation == LinearLayoutManager.VERTICAL) {
            outRect.bottom = divider.getIntrinsicHeight();
        } else {
            // Horizontal lists use the intrinsic width, placed to the right of the row.
            outRect.right = divider.getIntrinsicWidth();
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            Drawable divider = dividerAfter(parent, parent.getChildAdapterPosition(child));
            if (divider == null) {
                continue;
            }
            if (orientation == LinearLayoutManager.VERTICAL) {
                int top = child.getBottom();
                divider.setBounds(parent.getPaddingLeft(), top,
                        parent.getWidth() - parent.getPaddingRight(), top + divider.getIntrinsicHeight());
            } else {
                int left = child.getRight();
                // The vertical bar spans the list's height minus its top and bottom padding.
                divider.setBounds(left, parent.getPaddingTop(),
                        left + divider.getIntrinsicWidth(), parent.getHeight() - parent.getPaddingBottom());
            }
            divider.draw(c);
        }
    }
}
