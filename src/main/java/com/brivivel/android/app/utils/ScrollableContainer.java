package com.brivivel.android.app.utils;

import com.github.ksoichiro.android.observablescrollview.Scrollable;

import rx.Observable;

/**
 * A screen whose scrolling list its container follows (for example to hide a bar while scrolling).
 */
public interface ScrollableContainer {

    enum Direction {
        UP, DOWN
    }

    Observable<Direction> getScrollObservable();

    Scrollable getScrollable();
}
