package com.brivivel.android.app.model.briefcase;

import com.fasterxml.jackson.annotation.JsonIgnore;

/**
 * A briefcase that marks one guide item (a bookmark or a schedule entry).
 */
public abstract class BookmarkableBriefcase extends Briefcase {
    public BookmarkableBriefcase() {
    }

    protected BookmarkableBriefcase(String type, String id, String event) {
        super(type, id, event);
    }

    @JsonIgnore
    public abstract String getItemId();

    @JsonIgnore
    public boolean isBriefcaseHidden() {
        return hidden != null && hidden.status;
    }
}
