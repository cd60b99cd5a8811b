/*
 * On every touch event, turns the finger position into a scroll progress through the fast
 * scroller, then scrolls the list to it and moves the handle there. The down event and the up or
 * cancel events also switch the parent's touch interception and fade the section indicator in or
 * out.
 */
package com.brivivel.android.app.fragments;

import android.view.MotionEvent;
import android.view.View;

import com.brivivel.android.app.activities.base.BaseAppActivity;

import xyz.danoz.recyclerviewfastscroller.sectionindicator.SectionIndicator;
import xyz.danoz.recyclerviewfastscroller.vertical.VerticalRecyclerViewFastScroller;

/**
 * Drags the list with the fast scroller and shows the section indicator while a finger is down.
 */
public class FastScrollerTouchListener implements View.OnTouchListener {

    private final VerticalRecyclerViewFastScroller fastScroller;

    public FastScrollerTouchListener(VerticalRecyclerViewFastScroller fastScroller, BaseAppActivity activity) {
        this.fastScroller = fastScroller;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        SectionIndicator indicator = fastScroller.getSectionIndicator();
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            // keeps the pull-to-refresh and the drawer from taking over the drag
            v.getParent().requestDisallowInterceptTouchEvent(true);
            // The indicator can be absent, so each fade is guarded.
            if (indicator != null) {
                indicator.animateAlpha(1f);
            }
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            // Gives interception back once the gesture ends, whether the finger lifted or the
            // gesture was cancelled.
            v.getParent().requestDisallowInterceptTouchEvent(false);
            if (indicator != null) {
                indicator.animateAlpha(0f);
            }
        }
        // Runs for every action, moves included, so the list and the handle follow the finger
        // throughout the drag.
        float progress = fastScroller.getScrollProgress(event);
        fastScroller.scrollTo(progress, true);
        fastScroller.moveHandleToPosition(progress);
        // Returning true, above all on the down event, keeps the rest of the gesture coming to
        // this listener.
        return true;
    }
}
