package com.brivivel.android.app.model.features;

/**
 * An item a feature orders by its {@code sorting}: by priority (lower first), or by sort name.
 */
public interface HasPriority {
    int getPriority();

    String getSortName();
}
