package com.brivivel.android.app.adapters.bookmarks;

import java.util.List;

/**
 * The bookmarks of one event (or of the app itself): its name, icon and feature groups.
 */
public class BookmarksEvent {

    /** Icon value meaning "the application's own icon". */
    public static final String APP_ICON = "APP_ICON";

    public final String name;
    public final String eventId;
    public final String icon;
    public final List<BookmarksItemGroup> items;

    public BookmarksEvent(String name, String eventId, String icon, List<BookmarksItemGroup> items) {
        this.name = name;
        this.eventId = eventId;
        this.icon = icon;
        this.items = items;
    }

    @Override
    public String toString() {
        return name + " (" + eventId + "): " + items;
    }
}
