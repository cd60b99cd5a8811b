package com.brivivel.android.app.data;

/**
 * An item that can be bookmarked (followed) by its id.
 */
public interface Bookmarkable extends Identifiable {
    String getId();
}
