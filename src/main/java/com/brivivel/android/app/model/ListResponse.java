package com.brivivel.android.app.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

/**
 * A plain list reply of the social backend: {"items": [...]}.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ListResponse<T> {
    public List<T> items;
}
