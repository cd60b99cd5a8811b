/*
 * Builds an all-events feature in code from a localized string resource and a fixed icon key.
 */
package com.brivivel.android.app.model.features.fake;

import android.content.Context;

import com.brivivel.android.app.model.features.base.Feature;
import com.brivivel.confg1yg6x.R;

/**
 * All events feature.
 */
public class EventFeature extends Feature {
    public EventFeature(Context ctx) {
        name = ctx.getString(R.string.events);
        icon = "events";
    }
}
