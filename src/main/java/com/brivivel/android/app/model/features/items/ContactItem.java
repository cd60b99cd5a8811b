/*
 * Holds the shared fields of guide entries that name a person or company, with bookmark and tag
 * support. Sorting uses the name, and search looks only in the name and description, so the
 * contact fields and links are never searched.
 */
package com.brivivel.android.app.model.features.items;

import com.brivivel.android.app.data.Bookmarkable;
import com.brivivel.android.app.model.briefcase.notes.Taggable;
import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.List;

/**
 * The common part of people and companies in the guide: name, picture, description, contacts and
 * documents.
 */
public abstract class ContactItem extends BaseItem implements Bookmarkable, Taggable {
    public String name;
    public String image;
    public String description;
    public String website;
    public String email;
    public String phone;
    public String address;
    public String twitter;
    public String facebook;
    public String linkedin;
    public String google;
    /**
     * Left null when the JSON has no files.
     */
    public List<FileItem> files;

    @Override
    @JsonIgnore
    public String getSortName() {
        return name;
    }

    @Override
    @JsonIgnore
    public String getSearchText() {
        return join(name, description);
    }
}
