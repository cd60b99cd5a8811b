/*
 * Lists exhibitors and exposes the same list as items, bookmarkable items and taggable items.
 * postParseValidate must run first so the list has no nulls and each exhibitor carries this
 * feature's id. CompaniesFeature inherits all of this.
 */
package com.brivivel.android.app.model.features.guide.list;

import com.brivivel.android.app.model.briefcase.notes.Taggable;
import com.brivivel.android.app.model.features.BookmarkableFeature;
import com.brivivel.android.app.model.features.HasItems;
import com.brivivel.android.app.model.features.HasTaggableItems;
import com.brivivel.android.app.model.features.base.Feature;
import com.brivivel.android.app.model.features.items.Exhibitor;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;
import java.util.List;

/**
 * The exhibitors of the event.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ExhibitorsFeature extends Feature implements BookmarkableFeature<Exhibitor>, HasItems<Exhibitor>, HasTaggableItems {
    public List<Exhibitor> exhibitors = new ArrayList<>();

    @Override
    public void postParseValidate() {
        super.postParseValidate();
        // The result is a new list, so any reference to the old list taken before this call still
        // sees the unfiltered items.
        exhibitors = FeatureItems.setup(exhibitors, this);
    }

    @Override
    public List<Exhibitor> getItems() {
        return exhibitors;
    }

    @Override
    public List<Exhibitor> getBookmarkableItems() {
        return exhibitors;
    }

    @Override
    public List<Taggable> getTaggableItems() {
        // Returns a copy widened to Taggable; changes to it do not reach exhibitors.
        return new ArrayList<Taggable>(exhibitors);
    }
}
