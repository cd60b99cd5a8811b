package com.brivivel.android.app.utils;

import android.text.TextUtils;

import com.brivivel.android.app.model.features.HasPriority;
import com.brivivel.android.app.model.features.items.Group;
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
     * Orders items as the feature's sorting says: "alphabetical" by name (case-insensitive), anything
     * else (manual or none) by priority, smaller first; items without a priority go last.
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
                return nullLast(left.getName(), right.getName(), String.CASE_INSENSITIVE_ORDER);
            }
            return nullLast(left.getPriority(), right.getPriority(), Integer::compare);
        }

        private static <V> int nullLast(V left, V right, Comparator<V> comparator) {
            if (left == null || right == null) {
                return left == null ? (right == null ? 0 : 1) : -1;
            }
            return comparator.compare(left, right);
        }
    }

    /**
     * The pin drawn for a group's places; the "uncategorized" group gets its own grey pin.
     */
    public static int getPinDrawableFromGroup(Group group) {
        return group == null || TextUtils.isEmpty(group.id) || "id_uncategorized".equals(group.id)
                ? R.drawable.ic_pin_uncategorized
                : R.drawable.ic_pin;
    }
}
