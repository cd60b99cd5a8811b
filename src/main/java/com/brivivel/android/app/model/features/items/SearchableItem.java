package com.brivivel.android.app.model.features.items;

/**
 * An item the search can match: the text a query is looked up in.
 */
public interface SearchableItem {
    String getSearchText();
}
