/*
 * An attendee's badge read from JSON: its id, a rev string and the visible content in attrs. It
 * parcels as JSON through JsonParcel, and attrs goes with it.
 */
package com.brivivel.android.app.model.profile;

import android.os.Parcel;
import android.os.Parcelable;

import com.brivivel.android.app.data.Identifiable;
import com.brivivel.android.app.model.json.JsonParcel;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * An attendee's badge (business card) for one event.
 */
@JsonIgnoreProperties(value = {"stability"}, ignoreUnknown = true)
public class Badge implements Identifiable, Parcelable {
    // Android uses this to rebuild the badge from a Parcel; it reads back the JSON that
    // writeToParcel wrote.
    public static final Creator<Badge> CREATOR = JsonParcel.creator(Badge.class);

    public String id;
    public String rev;
    public BadgeAttributes attrs;

    @Override
    public String getId() {
        return id;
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
