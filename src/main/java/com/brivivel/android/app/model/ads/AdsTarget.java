package com.brivivel.android.app.model.ads;

/**
 * An item an advertisement can be shown on, known by its type.
 */
public interface AdsTarget {
    String getType();
}
