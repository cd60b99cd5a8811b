package com.brivivel.android.app.model.features.base;

import com.brivivel.android.app.model.features.HasItems;
import com.brivivel.android.app.model.features.items.PagenableItem;

/**
 * A feature shown as tabs, one page per item.
 */
public interface PagenableFeature<Z extends PagenableItem> extends HasItems<Z> {
}
