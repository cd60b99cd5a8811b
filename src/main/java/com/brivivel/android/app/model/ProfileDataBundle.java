/*
 * Holds name, position, company, icon and email for prefilling a new badge, made by one of two
 * factories: an Eventbrite attendee gives everything except the icon, and a social network person
 * gives everything except the email. The object travels in parcels as JSON through JsonParcel,
 * which CREATOR reads back, so its fields must stay serializable by Jackson.
 */
package com.brivivel.android.app.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.androidsocialnetworks.lib.SocialPerson;
import com.brivivel.android.app.model.eventbrite.EventbriteAttendee;
import com.brivivel.android.app.model.json.JsonParcel;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Data to prefill a new badge with, taken from a social network or an Eventbrite ticket.
 */
@JsonIgnoreProperties(value = {"stability"}, ignoreUnknown = true)
public class ProfileDataBundle implements Parcelable {
    public static final Creator<ProfileDataBundle> CREATOR = JsonParcel.creator(ProfileDataBundle.class);

    public String name;
    public String position;
    public String company;
    public String iconUrl;
    public String email;

    public static ProfileDataBundle fromEventbriteAttendee(EventbriteAttendee attendee) {
        ProfileDataBundle bundle = new ProfileDataBundle();
        String name = attendee.name;
        // When the ticket has no full name, first and last names are joined and trimmed; for
        // example first "A" with a null last name gives "A " and then "A", and two null names give
        // "".
        if (name == null || name.isEmpty()) {
            name = ((attendee.firstName == null ? "" : attendee.firstName) + " "
                    + (attendee.lastName == null ? "" : attendee.lastName)).trim();
        }
        bundle.name = name;
        bundle.company = attendee.company;
        bundle.position = attendee.jobTitle;
        bundle.email = attendee.email;
        return bundle;
    }

    public static ProfileDataBundle fromSocialPerson(SocialPerson person) {
        ProfileDataBundle bundle = new ProfileDataBundle();
        bundle.name = person.name;
        bundle.company = person.company;
        bundle.position = person.position;
        bundle.iconUrl = person.avatarURL;
        return bundle;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The whole object is written as JSON, so CREATOR must read it back the same way.
        JsonParcel.write(dest, this);
    }
}
