/*
 * Holds an Eventbrite ticket holder and persists it in SharedPreferences as JSON through an
 * ObjectMapper the caller supplies. It also travels between Android components as a Parcelable,
 * with both reading and writing delegated to JsonParcel.
 */
package com.brivivel.android.app.model.eventbrite;

import android.content.SharedPreferences;
import android.os.Parcel;
import android.os.Parcelable;

import com.brivivel.android.app.model.json.JsonParcel;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;

/**
 * The Eventbrite ticket holder verified by order id or barcode; kept in the preferences as JSON
 * under "eventbrite_attendee".
 */
@JsonIgnoreProperties(value = {"stability"}, ignoreUnknown = true)
public class EventbriteAttendee implements Parcelable {
    // The creator is built by JsonParcel for this class, matching writeToParcel, which also
    // delegates to JsonParcel.
    public static final Creator<EventbriteAttendee> CREATOR = JsonParcel.creator(EventbriteAttendee.class);

    private static final String PREF_KEY = "eventbrite_attendee";

    public String name;
    public String firstName;
    public String lastName;
    public String email;
    public String company;
    public String jobTitle;
    public String orderId;
    public String barcode;

    public EventbriteAttendee() {
    }

    // Returns null both when nothing is stored and when the stored JSON cannot be parsed, so
    // callers cannot tell the two apart.
    public static EventbriteAttendee readFromPrefs(SharedPreferences prefs, ObjectMapper mapper) {
        String json = prefs.getString(PREF_KEY, null);
        if (json == null) {
            return null;
        }
        try {
            return mapper.readValue(json, EventbriteAttendee.class);
        } catch (IOException e) {
            return null;
        }
    }

    public static void removeFromPrefs(SharedPreferences prefs) {
        // apply() updates the in-memory preferences at once and writes to disk in the background.
        prefs.edit().remove(PREF_KEY).apply();
    }

    public void saveToPrefs(SharedPreferences prefs, ObjectMapper mapper) {
        try {
            // A serialisation failure becomes an unchecked IllegalStateException, unlike
            // readFromPrefs, which returns null on a parse failure.
            prefs.edit().putString(PREF_KEY, mapper.writeValueAsString(this)).apply();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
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
