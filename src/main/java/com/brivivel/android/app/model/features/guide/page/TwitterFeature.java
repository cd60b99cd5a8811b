package com.brivivel.android.app.model.features.guide.page;

import com.brivivel.android.app.model.features.base.Feature;
import com.brivivel.android.app.model.features.base.PagenableFeature;
import com.brivivel.android.app.model.features.items.PageItem;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;
import java.util.List;

/**
 * Twitter: one tab per search query ({@code arg} of each page is the query).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class TwitterFeature extends Feature implements PagenableFeature<PageItem> {
    public List<PageItem> queries = new ArrayList<>();

    @Override
    public List<PageItem> getItems() {
        return queries;
    }
}
