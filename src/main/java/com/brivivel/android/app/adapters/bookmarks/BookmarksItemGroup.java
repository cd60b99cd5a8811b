/*
 * Holds the count of bookmarked items of one feature in one event, together with the feature's id,
 * name and class.
 */
package com.brivivel.android.app.adapters.bookmarks;

/**
 * How many items of one feature of an event are bookmarked.
 */
public class BookmarksItemGroup {

    public final int count;
    public final String featureId;
    public final String featureName;
    public final Class<?> featureClazz;
    public final String eventId;

    public BookmarksItemGroup(int count, String featureId, String featureName, Class<?> featureClazz,
                              String eventId) {
        this.count = count;
        this.featureId = featureId;
        this.featureName = featureName;
        this.featureClazz = featureClazz;
        this.eventId = eventId;
    }

    @Override
    public String toString() {
        // Prints name=count; a name N with three items gives N=3.
        return featureName + "=" + count;
    }
}
