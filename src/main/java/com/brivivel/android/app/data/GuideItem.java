package com.brivivel.android.app.data;

/**
 * An item of a guide feature: knows its feature and its own type.
 */
public interface GuideItem extends Identifiable {
    String getFeatureId();

    String getType();
}
