package com.brivivel.android.app.model.features.guide;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Settings of a schedule: its time zone id ("Europe/Berlin") and whether sessions carry tracks.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ScheduleFeature$Settings {
    public String timeZone;
    public boolean multiTrack;
}
