/*
 * Builds a people feature in code around an attendee list supplied by the caller. That same list,
 * not a copy, is returned as its bookmarkable items, and the one-argument constructor starts it
 * empty.
 */
package com.brivivel.android.app.model.features.fake;

import android.content.Context;

import com.brivivel.android.app.model.attendee.Attendee;
import com.brivivel.android.app.model.features.BookmarkableFeature;
import com.brivivel.android.app.model.features.base.Feature;
import com.brivivel.confg1yg6x.R;

import java.util.Collections;
import java.util.List;

/**
 * Fake people feature.
 */
public class FakeAttnedeeFeature extends Feature implements BookmarkableFeature<Attendee> {
    public List<Attendee> attendees;

    public FakeAttnedeeFeature(List<Attendee> attendees, Context ctx) {
        this.attendees = attendees;
        name = ctx.getString(R.string.people);
        id = "attendee";
        type = "feature-people";
        icon = "attendee";
    }

    public FakeAttnedeeFeature(Context ctx) {
        // Delegates with Collections.emptyList, which is immutable, so adding to the list that
        // getBookmarkableItems returns from such an instance throws.
        this(Collections.<Attendee>emptyList(), ctx);
    }

    @Override
    public List<Attendee> getBookmarkableItems() {
        return attendees;
    }
}
