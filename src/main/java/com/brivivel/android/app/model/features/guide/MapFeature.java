/*
 * Holds a map's places and groups as Jackson reads them, and links them once parsing is done.
 * postParseValidate stamps each place with this feature's id and sorts the places by priority. It
 * then gives each group its pin drawable, attaches each place to the group whose id it names, and
 * sorts the groups by name with the uncategorized group last. The same places list is returned as
 * both bookmarkable items and items, while taggable items get a fresh copy.
 */
package com.brivivel.android.app.model.features.guide;

import com.brivivel.android.app.model.briefcase.notes.Taggable;
import com.brivivel.android.app.model.features.BookmarkableFeature;
import com.brivivel.android.app.model.features.HasItems;
import com.brivivel.android.app.model.features.HasTaggableItems;
import com.brivivel.android.app.model.features.base.Feature;
import com.brivivel.android.app.model.features.items.Group;
import com.brivivel.android.app.model.features.items.Place;
import com.brivivel.android.app.utils.DataUtils;
import com.brivivel.android.app.utils.Utils;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.functions.Func2;

import timber.log.Timber;

/**
 * Feature that represents the map.
 */
public class MapFeature extends Feature implements BookmarkableFeature<Place>, HasItems<Place>, HasTaggableItems {

    /**
     * The left id is checked first, so any comparison with the uncategorized group on the left
     * returns 1 and that group sinks below the named groups.
     */
    public static final Func2<Group, Group, Integer> GROUPS_SORT_FUNC = (left, right) -> {
        // "uncategorized" group should be last.
        if (left.id.equals(Place.UNCATEGORIZED_GROUP_ID)) {
            return 1;
        }
        if (right.id.equals(Place.UNCATEGORIZED_GROUP_ID)) {
            return -1;
        }

        return left.name.compareTo(right.name);
    };

    public final List<Place> places;

    public final List<Group> groups;

    @JsonCreator
    public MapFeature(@JsonProperty("places") List<Place> places,
                      @JsonProperty("groups") List<Group> groups,
                      @JsonProperty("sorting") String sorting) {
        this.places = Utils.emptyIfNull(places);
        this.groups = Utils.emptyIfNull(groups);
        this.sorting = sorting;
    }

    @Override
    public void postParseValidate() {
        super.postParseValidate();
        setupPlaces();
        setupGroupIcons();
        setupGroups();
        sortGroups();
    }

    private void setupPlaces() {
        for (Place place : places) {
            place.featureId = id;
        }

        // The priority comparator takes the sorting mode that was passed to the constructor.
        Collections.sort(places, new DataUtils.PriorityComparator(sorting));
    }

    private void sortGroups() {
        Collections.sort(groups, GROUPS_SORT_FUNC::call);
    }

    private void setupGroupIcons() {
        for (Group group : groups) {
            group.iconId = DataUtils.getPinDrawableFromGroup(group);
        }
    }

    /**
     * Builds an id-to-group map, then links each place that has a group id to the matching group
     * and uses that group's name as the place's placeholder icon. A group id that matches no group
     * leaves the place unchanged. If two groups share an id, the later one wins. Any exception is
     * logged and stops the loop, so places handled before it stay linked.
     */
    private void setupGroups() {
        try {
            Map<String, Group> groupMap = new HashMap<>();
            for (Group i : groups) {
                groupMap.put(i.id, i);
            }
            for (Place i : places) {
                if (i.getGroupId() != null) {
                    Group group = groupMap.get(i.getGroupId());
                    if (group != null) {
                        i.setPlaceGroup(group);
                        i.placeholderIcon = group.name;
                    }
                }
            }
        } catch (Exception e) {
            Timber.e(e, "can not setup groups for places");
        }
    }

    @Override
    public List<Place> getBookmarkableItems() {
        return places;
    }

    @Override
    public List<Place> getItems() {
        return places;
    }

    @Override
    public List<Taggable> getTaggableItems() {
        // Copies the places into a new list, so callers can change the result without touching
        // places.
        return new ArrayList<Taggable>(places);
    }
}
