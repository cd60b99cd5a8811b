/*
 * Lists speakers and serves that one list as items, bookmarkable items and taggable items once
 * postParseValidate has cleaned it.
 */
package com.brivivel.android.app.model.features.guide.list;

import com.brivivel.android.app.model.briefcase.notes.Taggable;
import com.brivivel.android.app.model.features.BookmarkableFeature;
import com.brivivel.android.app.model.features.HasItems;
import com.brivivel.android.app.model.features.HasTaggableItems;
import com.brivivel.android.app.model.features.base.Feature;
import com.brivivel.android.app.model.features.items.Speaker;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;
import java.util.List;

/**
 * The speakers of the event.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SpeakersFeature extends Feature implements BookmarkableFeature<Speaker>, HasItems<Speaker>, HasTaggableItems {
    public List<Speaker> speakers = new ArrayList<>();

    @Override
    public void postParseValidate() {
        super.postParseValidate();
        // Replaces the parsed list with FeatureItems' copy: null speakers are removed, each
        // speaker is stamped with this feature's id, and a null list becomes empty.
        speakers = FeatureItems.setup(speakers, this);
    }

    @Override
    public List<Speaker> getItems() {
        return speakers;
    }

    @Override
    public List<Speaker> getBookmarkableItems() {
        return speakers;
    }

    @Override
    public List<Taggable> getTaggableItems() {
        // Returns a fresh list typed as Taggable, since a List<Speaker> is not a List<Taggable>;
        // edits to it leave speakers unchanged.
        return new ArrayList<Taggable>(speakers);
    }
}
