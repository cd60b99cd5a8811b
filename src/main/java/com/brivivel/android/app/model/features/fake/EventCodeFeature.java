/*
 * Builds an event-code feature in code, with its display name read from a string resource and a
 * fixed icon key.
 */
package com.brivivel.android.app.model.features.fake;

import android.content.Context;

import com.brivivel.android.app.model.features.base.Feature;
import com.brivivel.confg1yg6x.R;

/**
 * Enter event code feature.
 */
public class EventCodeFeature extends Feature {
    public EventCodeFeature(Context ctx) {
        name = ctx.getString(R.string.event_code);
        icon = "eventcode";
    }
}
