/*
 * Holds a schedule's settings, tracks and days of sessions as parsed, and finishes them in
 * postParseValidate. That pass replaces null lists and resolves track ids into Track objects, or
 * clears the ids when multi-track is off. It stamps each session with the schedule's zone and this
 * feature's id and sorts its files, then sorts the days by date and the sessions within each day.
 * Days are the items, and the sessions of all days are both bookmarkable and taggable.
 */
package com.brivivel.android.app.model.features.guide;

import com.brivivel.android.app.model.briefcase.notes.Taggable;
import com.brivivel.android.app.model.features.BookmarkableFeature;
import com.brivivel.android.app.model.features.HasItems;
import com.brivivel.android.app.model.features.HasTaggableItems;
import com.brivivel.android.app.model.features.base.Feature;
import com.brivivel.android.app.model.features.items.Day;
import com.brivivel.android.app.model.features.items.Session;
import com.brivivel.android.app.model.features.items.Track;
import com.brivivel.android.app.utils.DataUtils;
import com.brivivel.android.app.utils.Utils;
import com.brivivel.android.app.utils.rx.RxUtils;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.threeten.bp.ZoneId;

public class ScheduleFeature extends Feature
        implements BookmarkableFeature<Session>, HasItems<Day>, HasTaggableItems {

    // The "none" track goes last.
    public static final Comparator<Track> TRACKS_SORT_COMPARATOR = (left, right) -> {
        // The left track is checked first, so the none track on the left always returns 1 and it
        // falls after the titled tracks.
        if (left.id.equals("id_none")) {
            return 1;
        }
        if (right.id.equals("id_none")) {
            return -1;
        }
        return left.title.compareTo(right.title);
    };

    public static final Comparator<Session> SESSION_TIME_SORT_COMPARATOR = (left, right) ->
            left.startTime.compareTo(right.startTime);

    public static final Comparator<Day> DAY_DATE_SORT_COMPARATOR = (left, right) ->
            left.date.compareTo(right.date);

    public Settings settings;

    public List<Track> tracks = Collections.emptyList();

    public List<Day> days = Collections.emptyList();

    @Override
    public void postParseValidate() {
        super.postParseValidate();
        tracks = Utils.emptyIfNull(tracks);
        days = Utils.emptyIfNull(days);
        setupSessionTracks();
        setupSessionsTimezone();
        sortDaysAndSessions();
    }

    private void sortDaysAndSessions() {
        Collections.sort(days, DAY_DATE_SORT_COMPARATOR);
        for (Day day : days) {
            // Sorting by priority and then by start time works because Collections.sort is stable:
            // sessions with equal start times keep their priority order.
            Collections.sort(day.sessions, new DataUtils.PriorityComparator(sorting));
            Collections.sort(day.sessions, SESSION_TIME_SORT_COMPARATOR);
        }
    }

    private void setupSessionsTimezone() {
        // Uses the settings time zone id, with UTC as the fallback value given to Utils.nullSafe.
        ZoneId zoneId = Utils.nullSafe(() ->  ZoneId.of(settings.timeZone), ZoneId.of("UTC"));
        for (Day day : days) {
            for (Session session : day.sessions) {
                session.zoneId = zoneId;
                session.featureId = id;
                // Only non-empty file lists are sorted, using the default priority comparator
                // rather than this feature's sorting mode.
                if (session.files != null && !session.files.isEmpty()) {
                    Collections.sort(session.files, new DataUtils.PriorityComparator());
                }
            }
        }
    }

    @Override
    public List<Day> getItems() {
        return days;
    }

    @Override
    public List<Session> getBookmarkableItems() {
        // Runs days through RxUtils.traverse with a flatMapIterable step, so the result holds each
        // day's sessions in turn.
        return RxUtils.traverse(days, observable -> {
            return observable
                    .flatMapIterable(day -> day.sessions);

        });
    }

    /**
     * When multi-track is on, each session's track ids are mapped through an id-to-track map, and
     * ids with no track are dropped: ids [a, x] with only track a known give a one-track list.
     * Otherwise, including when Utils.nullSafe yields its false default, sessions that have tracks
     * get their id list emptied.
     */
    private void setupSessionTracks() {
        if (Utils.nullSafe(() -> settings.multiTrack, false)) {
            Map<String, Track> tracksMap = new HashMap<>();
            for (Track track : tracks) {
                tracksMap.put(track.id, track);
            }

            for (Day day : days) {
                for (Session session : day.sessions) {
                    if (session.hasTracks()) {
                        List<Track> currentTracks = new ArrayList<>(session.track.size());
                        for (String i : session.track) {
                            Track track = tracksMap.get(i);
                            if (track != null) {
                                currentTracks.add(track);
                            }
                        }
                        session.setTrackList(currentTracks);
                    }
                }
            }
        } else {
            for (Day day : days) {
                for (Session session : day.sessions) {
                    if (session.hasTracks()) {
                        session.track = Collections.emptyList();
                    }
                }
            }
        }
    }

    @Override
    public List<Taggable> getTaggableItems() {
        // A new list is built on each call, so callers may change it freely.
        List<Taggable> list = new ArrayList<>();
        for (Day day : days) {
            list.addAll(day.sessions);
        }
        return list;
    }

    /**
     * Settings of a schedule: its time zone id ("Europe/Berlin") and whether sessions carry tracks.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Settings {
        public String timeZone;
        public boolean multiTrack;
    }
}
