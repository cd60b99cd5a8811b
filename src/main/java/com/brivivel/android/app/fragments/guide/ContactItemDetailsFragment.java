/*
 * Base for detail screens of contact-like items, built around one item passed as a Parcelable
 * argument. getItem reads that argument lazily into the item field. loadItemData then searches
 * every feature of the subclass's feature class for an item with the same id. If one is found, it
 * is kept in the field, so later getItem calls and the title use the config's copy. The other
 * getters just map item fields to what BaseDetailsFragment shows.
 */
package com.brivivel.android.app.fragments.guide;

import android.content.Context;
import android.os.Bundle;

import com.brivivel.android.app.model.config.AppStageConfig;
import com.brivivel.android.app.model.features.HasItems;
import com.brivivel.android.app.model.features.base.Feature;
import com.brivivel.android.app.model.features.items.ContactItem;
import com.brivivel.android.app.model.features.items.FileItem;
import com.brivivel.android.app.utils.AppStageInjectable;
import com.brivivel.android.app.utils.Utils;

import java.util.List;

/**
 * Details of a speaker, sponsor or exhibitor. The item comes in the arguments and is replaced by
 * the config's copy (same id) when the config arrives.
 */
public abstract class ContactItemDetailsFragment<T extends ContactItem> extends BaseDetailsFragment<T>
        implements AppStageInjectable {

    protected static final String PARAM_ITEM = "ContactItemDetailsFragment.PARAM_ITEM";

    /**
     * Null until getItem first reads the arguments; loadItemData may later replace it with the
     * config's copy.
     */
    private T item;

    /**
     * Shared by the subclasses' newInstance methods; it sets a new bundle holding only the item.
     */
    protected static <F extends ContactItemDetailsFragment<?>> F withItem(F fragment, ContactItem item) {
        final Bundle args = new Bundle();
        args.putParcelable(PARAM_ITEM, item);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The features holding this kind of item.
     */
    protected abstract Class<? extends Feature> getFeatureClass();

    @Override
    protected T getItem() {
        if (item == null) {
            item = getArguments().getParcelable(PARAM_ITEM);
        }
        return item;
    }

    @Override
    protected ItemData<T> loadItemData(AppStageConfig appStageConfig) {
        final T current = getItem();
        // Each feature is cast to HasItems without a check, so every feature of getFeatureClass
        // must hold items of type T.
        for (Feature feature : appStageConfig.data.getFeaturesByClass(getFeatureClass())) {
            @SuppressWarnings("unchecked")
            final HasItems<T> hasItems = (HasItems<T>) feature;
            for (T candidate : Utils.emptyIfNull(hasItems.getItems())) {
                // The first matching id wins. The ItemData takes the id and type of the feature
                // that holds the match, not those stored on the item.
                if (candidate.id.equals(current.id)) {
                    item = candidate;
                    return new ItemData<>(candidate, feature.id, feature.type,
                            Utils.findAttachedMaps(candidate.id, appStageConfig));
                }
            }
        }
        // With no match, for instance when the config no longer lists the item, the argument's
        // copy is shown with its own featureId and type.
        return new ItemData<>(current, current.featureId, current.type,
                Utils.findAttachedMaps(current.id, appStageConfig));
    }

    @Override
    protected String getDescription(T item) {
        return item.description;
    }

    @Override
    protected List<FileItem> getDocuments(T item) {
        return item.files;
    }

    @Override
    protected String getWebsite(T item) {
        return item.website;
    }

    @Override
    protected String getPhone(T item) {
        return item.phone;
    }

    @Override
    protected String getEmail(T item) {
        return item.email;
    }

    @Override
    protected String getTwitterLink(T item) {
        return item.twitter;
    }

    @Override
    protected String getGooglePlusLink(T item) {
        return item.google;
    }

    @Override
    protected String getFacebookLink(T item) {
        return item.facebook;
    }

    @Override
    protected String getLinkedInLink(T item) {
        return item.linkedin;
    }

    @Override
    public String getTitle(Context context) {
        return getItem().name;
    }
}
