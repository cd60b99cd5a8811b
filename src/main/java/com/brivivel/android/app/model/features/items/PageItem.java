/*
 * One tab of a paged feature read from JSON; its fields back the PagenableItem getters, it carries
 * a priority, and its title serves as the sort name.
 */
package com.brivivel.android.app.model.features.items;

import com.brivivel.android.app.model.features.HasPriority;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A page of a paged feature (a news feed, a Twitter query, an exhibit map).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PageItem implements PagenableItem, HasPriority {
    public String id;
    public String type;
    public String title;
    public String arg;
    public String icon;
    public int priority;

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getType() {
        return type;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public String getArg() {
        return arg;
    }

    @Override
    public String getIcon() {
        return icon;
    }

    @Override
    public int getPriority() {
        return priority;
    }

    /**
     * Kept out of JSON, so serializing does not add a sortName property beside title.
     */
    @Override
    @JsonIgnore
    public String getSortName() {
        return title;
    }
}
