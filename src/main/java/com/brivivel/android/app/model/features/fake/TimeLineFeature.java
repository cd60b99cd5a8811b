/*
 * Builds a timeline feature in code, with its display name read from a string resource and a fixed
 * icon key.
 */
package com.brivivel.android.app.model.features.fake;

import android.content.Context;

import com.brivivel.android.app.model.features.base.Feature;
import com.brivivel.confg1yg6x.R;

/**
 * Time line feature.
 */
public class TimeLineFeature extends Feature {
    public TimeLineFeature(Context ctx) {
        name = ctx.getString(R.string.timeline);
        icon = "timeline";
    }
}
