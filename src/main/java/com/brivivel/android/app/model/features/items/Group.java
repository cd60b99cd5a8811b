package com.brivivel.android.app.model.features.items;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A category of map places. {@code iconId} is the pin drawable chosen for it after parsing.
 * Equal by id.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Group {
    public String id;
    public String name;
    public String icon;
    public int iconId;

    public Group() {
    }

    public Group(String id, String name) {
        this.id = id;
        this.name = name;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Group)) return false;
        Group group = (Group) o;
        return id == null ? group.id == null : id.equals(group.id);
    }

    @Override
    public int hashCode() {
        return id == null ? 0 : id.hashCode();
    }
}
