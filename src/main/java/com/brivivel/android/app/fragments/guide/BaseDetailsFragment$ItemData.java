package com.brivivel.android.app.fragments.guide;

import com.brivivel.android.app.model.features.items.Booth;

import java.util.List;

/**
 * What a details screen takes from the config: the item as the config has it, its feature's id
 * and type, and the map booths it is attached to.
 */
public class BaseDetailsFragment$ItemData<T> {
    public final T item;
    public final String featureId;
    public final String featureType;
    public final List<Booth> attachedBoothes;

    public BaseDetailsFragment$ItemData(T item, String featureId, String featureType, List<Booth> attachedBoothes) {
        this.item = item;
        this.featureId = featureId;
        this.featureType = featureType;
        this.attachedBoothes = attachedBoothes;
    }
}
