package com.brivivel.android.app.fragments.guide;

import com.brivivel.android.app.data.Identifiable;
import com.brivivel.android.app.model.config.AppStageConfig;
import com.brivivel.android.app.model.features.HasItems;
import com.brivivel.android.app.model.features.base.Feature;
import com.brivivel.android.app.utils.Utils;

/**
 * Finds a details screen's item in the config, so the screen shows the config's latest copy of it.
 */
final class GuideItemDetails {

    private GuideItemDetails() {
    }

    /**
     * The item with the same id in a feature of the given class; the given item itself (with no
     * feature) when the config no longer has it.
     */
    static <I extends Identifiable> BaseDetailsFragment$ItemData<I> find(AppStageConfig config,
                                                                     Class<? extends Feature> featureClass,
                                                                     I item) {
        for (Feature feature : config.data.getFeaturesByClass(featureClass)) {
            @SuppressWarnings("unchecked")
            final HasItems<I> hasItems = (HasItems<I>) feature;
            for (I candidate : Utils.emptyIfNull(hasItems.getItems())) {
                if (candidate.getId().equals(item.getId())) {
                    return new BaseDetailsFragment$ItemData<>(candidate, feature.id, feature.type,
                            Utils.findAttachedMaps(item.getId(), config));
                }
            }
        }
        return new BaseDetailsFragment$ItemData<>(item, null, null,
                Utils.findAttachedMaps(item.getId(), config));
    }
}
