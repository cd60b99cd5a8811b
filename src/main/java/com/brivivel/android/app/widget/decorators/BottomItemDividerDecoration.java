/*
 * Reserves space under each row, including the last, equal to the divider's intrinsic height and
 * paints the divider there, spanning the list's width minus its left and right padding.
 */
package com.brivivel.android.app.widget.decorators;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Draws the divider below every row of a vertical list.
 */
public class BottomItemDividerDecoration extends RecyclerView.ItemDecoration {

    private final Drawable divider;

    public BottomItemDividerDecoration(Drawable divider) {
        this.divider = divider;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // onDraw uses the same height, so the painted band exactly fills this gap.
        outRect.bottom = divider.getIntrinsicHeight();
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            // The top is the child's bottom edge, which is where the offset from getItemOffsets
            // begins.
            int top = parent.getChildAt(i).getBottom();
            divider.setBounds(parent.getPaddingLeft(), top,
                    parent.getWidth() - parent.getPaddingRight(), top + divider.getIntrinsicHeight());
            divider.draw(c);
        }
    }
}
