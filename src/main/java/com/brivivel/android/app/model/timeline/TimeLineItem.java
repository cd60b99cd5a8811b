package com.brivivel.android.app.model.timeline;

import com.brivivel.android.app.data.Identifiable;

/**
 * A row of the timeline: a post or photo, a quick poll or an ad.
 */
public interface TimeLineItem extends Identifiable {
}
