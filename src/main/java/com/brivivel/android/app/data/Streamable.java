package com.brivivel.android.app.data;

import java.util.List;

/**
 * One page of a cursor-paged list; a cursor of "0" marks the last page.
 */
public interface Streamable<I> {
    List<I> getItems();

    String getCursor();
}
