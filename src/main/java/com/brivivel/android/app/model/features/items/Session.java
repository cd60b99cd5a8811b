package com.brivivel.android.app.model.features.items;

import android.content.Context;

import com.brivivel.android.app.data.Bookmarkable;
import com.brivivel.android.app.model.briefcase.notes.Taggable;
import com.brivivel.android.app.model.json.JsonParcel;
import com.brivivel.android.app.model.json.ThreeTenJson;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.fasterxml.jackson.databind.ser.std.ToStringSerializer;

import org.threeten.bp.ZoneId;
import org.threeten.bp.ZonedDateTime;

import java.util.Collections;
import java.util.List;

/**
 * A session of the schedule. Times are ISO-8601 with offset; {@code zoneId} is the schedule's time
 * zone, set after parsing. {@code track} holds track ids, linked to Track objects in multi-track
 * schedules; {@code speakers} holds speaker ids.
 */
public class Session extends BaseItem implements Bookmarkable, Taggable {
    public static final Creator<Session> CREATOR = JsonParcel.creator(Session.class);

    public String title;
    public String description;
    public String location;
    @JsonSerialize(using = ToStringSerializer.class)
    @JsonDeserialize(using = ThreeTenJson.ZonedDateTimeDeserializer.class)
    public ZonedDateTime startTime;
    @JsonSerialize(using = ToStringSerializer.class)
    @JsonDeserialize(using = ThreeTenJson.ZonedDateTimeDeserializer.class)
    public ZonedDateTime endTime;
    @JsonSerialize(using = ToStringSerializer.class)
    @JsonDeserialize(using = ThreeTenJson.ZoneIdDeserializer.class)
    public ZoneId zoneId;
    public List<FileItem> files;
    public List<String> speakers;
    public List<String> track;
    @JsonProperty
    private List<Track> trackList;

    public boolean hasTracks() {
        return track != null && !track.isEmpty();
    }

    public void setTrackList(List<Track> trackList) {
        this.trackList = trackList;
    }

    /**
     * The session's tracks as linked after parsing (empty when none).
     */
    public List<Track> getTrackList(Context ctx) {
        return trackList == null ? Collections.<Track>emptyList() : trackList;
    }

    @Override
    @JsonIgnore
    public String getSortName() {
        return title;
    }

    @Override
    @JsonIgnore
    public String getSearchText() {
        return join(title, description, location);
    }
}
