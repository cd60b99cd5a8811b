package com.brivivel.android.app.model.features.guide.list;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * The staff of the event, listed like speakers (JSON key "speakers").
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class StaffFeature extends SpeakersFeature {
}
