/*
 * One schedule day: an id, a date and its sessions, read from JSON and written back with the date
 * as ISO text.
 */
package com.brivivel.android.app.model.features.items;

import com.brivivel.android.app.data.Identifiable;
import com.brivivel.android.app.model.json.ThreeTenJson;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.fasterxml.jackson.databind.ser.std.ToStringSerializer;

import org.threeten.bp.LocalDate;

import java.util.ArrayList;
import java.util.List;

/**
 * A day of the schedule ("date": "2016-05-10") with its sessions.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Day implements Identifiable {
    public String id;
    /**
     * The date is written with toString and read with the custom deserializer, so it round-trips
     * as "yyyy-MM-dd". A null or empty string reads as null.
     */
    @JsonSerialize(using = ToStringSerializer.class)
    @JsonDeserialize(using = ThreeTenJson.LocalDateDeserializer.class)
    public LocalDate date;
    public List<Session> sessions = new ArrayList<>();

    @Override
    public String getId() {
        return id;
    }
}
