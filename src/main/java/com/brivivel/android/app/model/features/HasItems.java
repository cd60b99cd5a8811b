package com.brivivel.android.app.model.features;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.List;

/**
 * A feature that lists items.
 */
public interface HasItems<I> {
    @JsonIgnore
    List<I> getItems();
}
