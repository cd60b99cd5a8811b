package com.brivivel.android.app.model.features.guide.page;

import com.brivivel.android.app.model.features.base.Feature;
import com.brivivel.android.app.model.features.base.PagenableFeature;
import com.brivivel.android.app.model.features.items.PageItem;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;
import java.util.List;

/**
 * News: one tab per RSS feed ({@code arg} of each page is the feed url).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class NewsFeature extends Feature implements PagenableFeature<PageItem> {
    public List<PageItem> feeds = new ArrayList<>();

    @Override
    public List<PageItem> getItems() {
        return feeds;
    }
}
