package com.brivivel.android.app.ui;

/**
 * Where a content switch comes from.
 */
public enum Source {
    FRAGMENT,
    LEFT_MENU
}
