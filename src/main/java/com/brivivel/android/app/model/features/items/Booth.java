package com.brivivel.android.app.model.features.items;

import com.brivivel.android.app.data.Identifiable;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A spot on an exhibit map: the map page it is on, the item placed there ({@code object}) and its
 * position on the map image (fractions 0..1).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Booth implements Identifiable {
    public String id;
    public String name;
    public String map;
    public String object;
    public double x;
    public double y;

    @Override
    public String getId() {
        return id;
    }
}
