package com.brivivel.android.app.model.features.items;

import com.brivivel.android.app.data.Identifiable;

/**
 * One tab of a paged feature: its title, and the argument of the page (feed url, search query or
 * map image).
 */
public interface PagenableItem extends Identifiable {
    String getType();

    String getTitle();

    String getArg();

    String getIcon();
}
