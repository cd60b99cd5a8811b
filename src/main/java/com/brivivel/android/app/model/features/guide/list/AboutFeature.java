/*
 * Lists about sections: postParseValidate replaces the section list with a cleaned copy, and
 * getItems serves that copy.
 */
package com.brivivel.android.app.model.features.guide.list;

import com.brivivel.android.app.model.features.HasItems;
import com.brivivel.android.app.model.features.base.Feature;
import com.brivivel.android.app.model.features.items.AboutSection;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;
import java.util.List;

/**
 * Information pages about the event.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class AboutFeature extends Feature implements HasItems<AboutSection> {
    public List<AboutSection> sections = new ArrayList<>();

    @Override
    public void postParseValidate() {
        super.postParseValidate();
        // FeatureItems drops null sections and stamps each remaining one with this feature's id; a
        // null list from the JSON becomes an empty one.
        sections = FeatureItems.setup(sections, this);
    }

    @Override
    public List<AboutSection> getItems() {
        return sections;
    }
}
