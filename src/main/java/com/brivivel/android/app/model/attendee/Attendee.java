package com.brivivel.android.app.model.attendee;

import android.os.Parcel;
import android.os.Parcelable;

import com.brivivel.android.app.data.Bookmarkable;
import com.brivivel.android.app.model.json.JsonParcel;
import com.brivivel.android.app.model.profile.Badge;
import com.brivivel.android.app.model.profile.Profile;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A person attending the event: the badge shown to others and the public part of the profile.
 */
@JsonIgnoreProperties(value = {"stability"}, ignoreUnknown = true)
public class Attendee implements Bookmarkable, Parcelable {
    public static final Creator<Attendee> CREATOR = JsonParcel.creator(Attendee.class);

    public String id;
    public String rev;
    public Badge badge;
    public Profile profile;
    public boolean isBanned;

    @Override
    public String getId() {
        return id;
    }

    @JsonIgnore
    public boolean isBanned() {
        return isBanned;
    }

    /**
     * The badge name, or "" when the attendee has no badge or name.
     */
    @JsonIgnore
    public String getSafeName() {
        if (badge == null || badge.attrs == null || badge.attrs.name == null) {
            return "";
        }
        return badge.attrs.name;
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
