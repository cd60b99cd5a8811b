/*
 * A bookmarkable, taggable place on the venue map, read from JSON. The group field holds the
 * group's id as sent, and the linked Group object is set afterwards through setPlaceGroup. When no
 * group has been set, getPlaceGroup falls back to an uncategorized group. Search covers the name,
 * description and address.
 */
package com.brivivel.android.app.model.features.items;

import android.content.Context;

import com.brivivel.android.app.data.Bookmarkable;
import com.brivivel.android.app.model.briefcase.notes.Taggable;
import com.brivivel.confg1yg6x.R;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A place on the venue map, in the group named by {@code group}.
 */
public class Place extends BaseItem implements Bookmarkable, Taggable {
    public static final Creator<Place> CREATOR = com.brivivel.android.app.model.json.JsonParcel.creator(Place.class);

    public static final String UNCATEGORIZED_GROUP_ID = "id_uncategorized";

    public String name;
    public String description;
    public String address;
    public String image;
    public double lat;
    public double lng;
    public String group;
    public String placeholderIcon;
    @JsonProperty
    private Group placeGroup;

    @JsonIgnore
    public String getGroupId() {
        return group;
    }

    public void setPlaceGroup(Group placeGroup) {
        this.placeGroup = placeGroup;
    }

    /**
     * The place's group; places with none share the "uncategorized" group.
     */
    public Group getPlaceGroup(Context ctx) {
        if (placeGroup == null) {
            // This builds a new Group on each call, but groups compare by id, so all these
            // fallbacks equal one another.
            return new Group(UNCATEGORIZED_GROUP_ID, ctx.getString(R.string.place_group_uncategorized));
        }
        return placeGroup;
    }

    @Override
    @JsonIgnore
    public String getSortName() {
        return name;
    }

    @Override
    @JsonIgnore
    public String getSearchText() {
        return join(name, description, address);
    }
}
