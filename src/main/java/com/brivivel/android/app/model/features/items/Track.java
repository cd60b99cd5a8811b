package com.brivivel.android.app.model.features.items;

import android.graphics.Color;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A schedule track with its colour ("#rrggbb").
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Track {
    public String id;
    public String title;
    public String color;

    /**
     * The track colour; grey when it is missing or not a colour.
     */
    public int parseColor() {
        try {
            return Color.parseColor(color);
        } catch (RuntimeException e) {
            return Color.GRAY;
        }
    }
}
