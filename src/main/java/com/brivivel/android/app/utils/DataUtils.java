package com.brivivel.android.app.utils;

import android.text.TextUtils;

import com.brivivel.android.app.model.features.HasPriority;
import com.brivivel.android.app.model.features.items.Group;
import com.brivivel.android.app.model.features.items.Place;
import com.brivivel.confg1yg6x.R;

import java.util.Comparator;

/**
 * Ordering of config items and map pin icons.
 */
public class DataUtils {

    public static final String SORTING_MANUAL = "manual";
    public static final String SORTING_ALPHABETICAL = "alphabetical";

    private DataUtils() {
    }

    /**
     * Orders items as the feature's sorting says: "alphabetical" by name (case-insensitive, nameless
     * items last), anything else (manual or none) by priority, smaller first.
     */
    public static class PriorityComparator implements Comparator<HasPriority> {

        private final String sorting;

        public PriorityComparator() {
            this(SORTING_MANUAL);
        }

        public PriorityComparator(String sorting) {
            this.sorting = sorting;
        }

        @Override
        public int compare(HasPriority left, HasPriority right) {
            if (SORTING_ALPHABETICAL.equals(sorting)) {
                final String leftName = left.getSortName();
                final String rightName = right.getSortName();
                if (leftName == null || rightName == null) {
                    return leftName == null ? (rightName == null ? 0 : 1) : -1;
                }
                return leftName.compareToIgnoreCase(rightName);
            }
            return Integer.compare(left.getPriority(), right.getPriority());
        }
    }

    /**
     * The pin drawn for a group's places; the "uncategorized" group gets its own grey pin.
     */
    public static int getPinDrawableFromGroup(Group group) {
        return group == null || TextUtils.isEmpty(group.id) || Place.UNCATEGORIZED_GROUP_ID.equals(group.id)
                ? R.drawable.ic_pin_uncategorized
                : R.drawable.ic_pin;
    }
}
