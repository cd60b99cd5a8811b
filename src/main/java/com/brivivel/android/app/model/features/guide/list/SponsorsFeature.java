/*
 * Keeps the event's sponsors as one list and serves it as the feature's items, its bookmarkable
 * items and its taggable items. postParseValidate runs the base checks first, then swaps the list
 * for whatever FeatureItems.setup returns for it.
 */
package com.brivivel.android.app.model.features.guide.list;

import com.brivivel.android.app.model.briefcase.notes.Taggable;
import com.brivivel.android.app.model.features.BookmarkableFeature;
import com.brivivel.android.app.model.features.HasItems;
import com.brivivel.android.app.model.features.HasTaggableItems;
import com.brivivel.android.app.model.features.base.Feature;
import com.brivivel.android.app.model.features.items.Sponsor;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;
import java.util.List;

/**
 * The sponsors of the event.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SponsorsFeature extends Feature implements BookmarkableFeature<Sponsor>, HasItems<Sponsor>, HasTaggableItems {
    /**
     * Starts empty, so JSON without this key leaves an empty list rather than null.
     */
    public List<Sponsor> sponsors = new ArrayList<>();

    @Override
    public void postParseValidate() {
        super.postParseValidate();
        sponsors = FeatureItems.setup(sponsors, this);
    }

    @Override
    public List<Sponsor> getItems() {
        return sponsors;
    }

    @Override
    public List<Sponsor> getBookmarkableItems() {
        return sponsors;
    }

    @Override
    public List<Taggable> getTaggableItems() {
        // A new list is needed because a List<Sponsor> is not a List<Taggable> in Java generics;
        // edits to the copy do not reach sponsors.
        return new ArrayList<Taggable>(sponsors);
    }
}
