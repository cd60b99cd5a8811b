package com.brivivel.android.app.model.features.items;

import com.fasterxml.jackson.annotation.JsonIgnore;

/**
 * A section of an About feature: a title and its HTML content.
 */
public class AboutSection extends BaseItem {
    public static final Creator<AboutSection> CREATOR = com.brivivel.android.app.model.json.JsonParcel.creator(AboutSection.class);

    public String title;
    public String content;

    @Override
    @JsonIgnore
    public String getSortName() {
        return title;
    }

    @Override
    @JsonIgnore
    public String getSearchText() {
        return join(title, content);
    }
}
