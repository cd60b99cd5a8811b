/*
 * Models an exhibit-map feature as a list of map pages, each a PageItem that also carries the
 * booths placed on it. getItems hands those pages to the paging code unchanged.
 */
package com.brivivel.android.app.model.features.guide.page;

import com.brivivel.android.app.model.features.base.Feature;
import com.brivivel.android.app.model.features.base.PagenableFeature;
import com.brivivel.android.app.model.features.items.Booth;
import com.brivivel.android.app.model.features.items.PageItem;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;
import java.util.List;

/**
 * Exhibit floor plans: one tab per map ({@code arg} is the map image url) with its booths.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ExhibitMapFeature extends Feature implements PagenableFeature<ExhibitMapFeature.ExhibitMap> {
    public List<ExhibitMap> maps = new ArrayList<>();

    @Override
    public List<ExhibitMap> getItems() {
        return maps;
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class ExhibitMap extends PageItem {
        /**
         * Starts empty, so a map whose JSON lists no booths gets an empty list rather than null.
         */
        public List<Booth> booths = new ArrayList<>();
    }
}
