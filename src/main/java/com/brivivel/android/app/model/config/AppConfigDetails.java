package com.brivivel.android.app.model.config;

import com.brivivel.android.app.model.Ticketing;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * The app stage: its look, whether it is a single event, and its ticketing.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class AppConfigDetails extends ConfigDetails {
    public boolean single;
    public Appearance appearance;
    public Ticketing ticketing;

    @Override
    public boolean isSingle() {
        return single;
    }

    @Override
    @JsonIgnore
    public boolean isEventOrSingleEvent() {
        return single;
    }

    @Override
    public boolean hasEventbrite() {
        return ticketing != null && ticketing.hasEventbrite();
    }

    /**
     * The app's look. {@code homeType} "list" shows the home as a list, anything else as a grid.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Appearance {
        public String homeType;
        public String label;
        public String color;
        public String logo;
        public String background;
    }
}
