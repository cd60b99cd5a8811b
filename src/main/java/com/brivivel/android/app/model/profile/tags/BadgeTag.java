package com.brivivel.android.app.model.profile.tags;

import com.brivivel.android.app.model.Hidden;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.Date;

/**
 * An interest tag. {@code addedAt} is set when the user puts it on a badge.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class BadgeTag {
    public String id;
    public String name;
    public Date createdAt;
    public Date addedAt;
    public Hidden hidden;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof BadgeTag)) return false;
        BadgeTag that = (BadgeTag) o;
        return id == null ? that.id == null : id.equals(that.id);
    }

    @Override
    public int hashCode() {
        return id == null ? 0 : id.hashCode();
    }
}
