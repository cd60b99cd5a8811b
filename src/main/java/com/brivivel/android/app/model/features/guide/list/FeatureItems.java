package com.brivivel.android.app.model.features.guide.list;

import com.brivivel.android.app.model.features.base.Feature;
import com.brivivel.android.app.model.features.items.BaseItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Post-parse set-up shared by the list features: drops null items and stamps each item with the
 * id of its feature.
 */
final class FeatureItems {
    private FeatureItems() {
    }

    static <T extends BaseItem> List<T> setup(List<T> items, Feature feature) {
        List<T> out = new ArrayList<>();
        if (items != null) {
            for (T item : items) {
                if (item != null) {
                    item.featureId = feature.id;
                    out.add(item);
                }
            }
        }
        return out;
    }
}
