/*
 * Wraps a Scrollable and, once in the constructor, installs a single callback on it. That callback
 * forwards each scroll, down and up-or-cancel event to every listener added through
 * setScrollViewCallbacks, in the order they were added. All other Scrollable calls go straight to
 * the wrapped view.
 */
package com.brivivel.android.app.utils;

import android.view.ViewGroup;

import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;
import com.github.ksoichiro.android.observablescrollview.ScrollState;
import com.github.ksoichiro.android.observablescrollview.Scrollable;

import java.util.ArrayList;
import java.util.List;

/**
 * Scrollable that hands its scroll callbacks to every listener set on it, not only the last one,
 * so one scroll view can drive several effects.
 */
public class MultipleListenerScrollable implements Scrollable {

    private final Scrollable scrollable;
    /**
     * Only grows: listeners are never removed, and a listener added twice hears each event twice.
     */
    private final List<ObservableScrollViewCallbacks> callbacks = new ArrayList<>();

    public MultipleListenerScrollable(Scrollable scrollable) {
        this.scrollable = scrollable;
        scrollable.setScrollViewCallbacks(new ObservableScrollViewCallbacks() {
            @Override
            public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {
                // Events that arrive before any listener is added are dropped.
                for (ObservableScrollViewCallbacks callback : callbacks) {
                    callback.onScrollChanged(scrollY, firstScroll, dragging);
                }
            }

            @Override
            public void onDownMotionEvent() {
                for (ObservableScrollViewCallbacks callback : callbacks) {
                    callback.onDownMotionEvent();
                }
            }

            @Override
            public void onUpOrCancelMotionEvent(ScrollState scrollState) {
                for (ObservableScrollViewCallbacks callback : callbacks) {
                    callback.onUpOrCancelMotionEvent(scrollState);
                }
            }
        });
    }

    /**
     * Adds the listener; earlier ones keep receiving events.
     */
    @Override
    public void setScrollViewCallbacks(ObservableScrollViewCallbacks listener) {
        // The list is iterated without locking on each event, so listeners should be added on the
        // thread that delivers scroll events.
        callbacks.add(listener);
    }

    @Override
    public void scrollVerticallyTo(int y) {
        scrollable.scrollVerticallyTo(y);
    }

    @Override
    public int getCurrentScrollY() {
        return scrollable.getCurrentScrollY();
    }

    @Override
    public void setTouchInterceptionViewGroup(ViewGroup viewGroup) {
        scrollable.setTouchInterceptionViewGroup(viewGroup);
    }
}
