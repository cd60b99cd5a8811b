/*
 * Holds what all guide items share and implements identity, priority and search from those fields.
 * The default search text is the sort name, which each subclass supplies, and join builds
 * multi-field search text. Parcelling goes through JsonParcel, so a subclass needs only a CREATOR
 * built with JsonParcel.creator for its own class.
 */
package com.brivivel.android.app.model.features.items;

import android.os.Parcel;
import android.os.Parcelable;

import com.brivivel.android.app.data.GuideItem;
import com.brivivel.android.app.model.ads.AdsTarget;
import com.brivivel.android.app.model.features.HasPriority;
import com.brivivel.android.app.model.json.JsonParcel;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * The common part of guide items: ids, type, owning feature and priority. Parcelled as JSON.
 */
@JsonIgnoreProperties(value = {"stability"}, ignoreUnknown = true)
public abstract class BaseItem implements GuideItem, HasPriority, SearchableItem, AdsTarget, Parcelable {
    public String id;
    public String featureId;
    public String type;
    public int priority;

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getFeatureId() {
        return featureId;
    }

    @Override
    public String getType() {
        return type;
    }

    @Override
    public int getPriority() {
        return priority;
    }

    @Override
    @JsonIgnore
    public String getSearchText() {
        return join(getSortName());
    }

    // Skips null and empty parts and puts a newline only between the parts it keeps. For example,
    // join("A", null, "", "B") gives "A", a newline, then "B"; input that is all null or empty
    // gives an empty string.
    protected static String join(String... parts) {
        StringBuilder sb = new StringBuilder();
        for (String part : parts) {
            if (part != null && !part.isEmpty()) {
                if (sb.length() > 0) sb.append('\n');
                sb.append(part);
            }
        }
        return sb.toString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        JsonParcel.write(dest, this);
    }
}
