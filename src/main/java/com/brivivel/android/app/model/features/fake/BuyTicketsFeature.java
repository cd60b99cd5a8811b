/*
 * Builds a ticket-purchase feature in code: it keeps the given event id, reads its display name
 * from a string resource and uses a fixed icon key.
 */
package com.brivivel.android.app.model.features.fake;

import android.content.Context;

import com.brivivel.android.app.model.features.base.Feature;
import com.brivivel.confg1yg6x.R;

/**
 * Event ticket feature.
 */
public class BuyTicketsFeature extends Feature {
    public final String mEventbriteEventId;

    public BuyTicketsFeature(String eventbriteId, Context ctx) {
        mEventbriteEventId = eventbriteId;
        name = ctx.getString(R.string.buy_ticket);
        icon = "eventbrite";
    }
}
