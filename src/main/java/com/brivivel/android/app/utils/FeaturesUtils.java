/*
 * Resolves an icon name, given directly or taken from a Feature's icon field, to a drawable
 * resource id, in a small-icon and a large-icon variant. Legacy names are first translated through
 * OLD_ICONS. The id is then looked up by name at run time with Resources.getIdentifier, using an
 * "icon_" or "large_" prefix. An empty name, or a name with no matching drawable, falls back to
 * the 31 drawable of that variant, so callers always get a usable id.
 */
package com.brivivel.android.app.utils;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;

import com.brivivel.android.app.model.features.base.Feature;
import com.brivivel.confg1yg6x.R;

import java.util.HashMap;
import java.util.Map;

import timber.log.Timber;

public class FeaturesUtils {

    // Maps legacy icon names to their current icon numbers
    private static final Map<String, String> OLD_ICONS = new HashMap<>();

    static {
        // Each mapped value is used once, as the suffix of the drawable name, and is never looked
        // up again. So "map_3" becomes "icon_02" or "large_02", not "icon_2". Several keys share a
        // value; for example, all four twitter names give "100".
        OLD_ICONS.put("about_1", "26");
        OLD_ICONS.put("about_2", "95");
        OLD_ICONS.put("about_3", "36");
        OLD_ICONS.put("about_4", "34");
        OLD_ICONS.put("custom_1", "66");
        OLD_ICONS.put("01", "1");
        OLD_ICONS.put("02", "2");
        OLD_ICONS.put("03", "3");
        OLD_ICONS.put("04", "4");
        OLD_ICONS.put("05", "5");
        OLD_ICONS.put("06", "6");
        OLD_ICONS.put("07", "7");
        OLD_ICONS.put("08", "8");
        OLD_ICONS.put("09", "9");
        OLD_ICONS.put("exhibitmap_1", "50");
        OLD_ICONS.put("exhibitmap_2", "46");
        OLD_ICONS.put("exhibitmap_3", "52");
        OLD_ICONS.put("exhibitmap_4", "44");
        OLD_ICONS.put("exhibitmaps_1", "50");
        OLD_ICONS.put("exhibitmaps_2", "46");
        OLD_ICONS.put("exhibitmaps_3", "52");
        OLD_ICONS.put("exhibitmaps_4", "44");
        OLD_ICONS.put("exhibitors_1", "41");
        OLD_ICONS.put("exhibitors_2", "81");
        OLD_ICONS.put("exhibitors_3", "63");
        OLD_ICONS.put("exhibitors_4", "94");
        OLD_ICONS.put("map_1", "48");
        OLD_ICONS.put("map_2", "45");
        OLD_ICONS.put("map_3", "02");
        OLD_ICONS.put("map_4", "98");
        OLD_ICONS.put("news_1", "32");
        OLD_ICONS.put("news_2", "78");
        OLD_ICONS.put("news_3", "33");
        OLD_ICONS.put("news_4", "81");
        OLD_ICONS.put("schedule_1", "13");
        OLD_ICONS.put("schedule_2", "15");
        OLD_ICONS.put("schedule_3", "14");
        OLD_ICONS.put("schedule_4", "12");
        OLD_ICONS.put("speakers_1", "69");
        OLD_ICONS.put("speakers_2", "97");
        OLD_ICONS.put("speakers_3", "72");
        OLD_ICONS.put("speakers_4", "70");
        OLD_ICONS.put("sponsors_1", "87");
        OLD_ICONS.put("sponsors_2", "96");
        OLD_ICONS.put("sponsors_3", "60");
        OLD_ICONS.put("sponsors_4", "86");
        OLD_ICONS.put("twitter_1", "100");
        OLD_ICONS.put("twitter_2", "100");
        OLD_ICONS.put("twitter_3", "100");
        OLD_ICONS.put("twitter_4", "100");
    }
    /**
     * Only static members are used, so the class is never instantiated.
     */
    private FeaturesUtils() {
    }

    /**
     * Delegates with the feature's icon field; a null feature throws NullPointerException when the
     * field is read.
     */
    public static int getIconResource(Context ctx, Feature feature) {
        return getIconResource(ctx, feature.icon);
    }

    public static int getIconResource(Context ctx, String iconName) {
        int resId;
        if (TextUtils.isEmpty(iconName)) {
            resId = R.drawable.icon_31;
        } else {
            // These five names map straight to dedicated drawables and bypass both OLD_ICONS and
            // the lookup by name.
            switch (iconName) {
                case "attendee": {
                    resId = R.drawable.icon_72;
                    break;
                }
                case "timeline": {
                    resId = R.drawable.ic_timeline;
                    break;
                }
                case "events": {
                    resId = R.drawable.icon_14;
                    break;
                }
                case "eventcode":
                    resId = R.drawable.ic_left_menu_enter_code;
                    break;
                case "eventbrite":
                    resId = R.drawable.ic_eventbrite;
                    break;
                default:
                    // Example: "news_2" becomes "78" and is looked up as "icon_78". A name not in
                    // the map, such as "17", is used as it is, giving "icon_17".
                    final String newIconName = OLD_ICONS.containsKey(iconName) ? OLD_ICONS.get(iconName) : iconName;
                    try {
                        resId = ctx.getResources().getIdentifier("icon_" + newIconName, "drawable", ctx.getPackageName());
                        // getIdentifier gives 0 rather than throwing when no drawable has the name.
                        if (resId == 0) throw new Resources.NotFoundException("icon_" + newIconName);
                    } catch (Resources.NotFoundException e) {
                        // A missing drawable is logged and answered with the default icon rather
                        // than passed on, so a bad name coming from data does not crash the
                        // caller.
                        e.printStackTrace();
                        Timber.d("can't get icon for: " + iconName);
                        resId = R.drawable.icon_31;
                    }
                    break;
            }
        }
        return resId;
    }

    public static int getLargeIconResource(Context ctx, Feature feature) {
        return getLargeIconResource(ctx, feature.icon);
    }

    public static int getLargeIconResource(Context ctx, String iconName) {
        int resId;
        if (TextUtils.isEmpty(iconName)) {
            resId = R.drawable.large_31;
        } else {
            // Unlike getIconResource, there are no special names here, so "attendee" is looked up
            // as "large_attendee". The parameter is reassigned, so the debug log shows the mapped
            // name, not the one the caller passed.
            if(OLD_ICONS.containsKey(iconName)) {
                iconName = OLD_ICONS.get(iconName);
            }
            try {
                resId = ctx.getResources().getIdentifier("large_" + iconName, "drawable", ctx.getPackageName());
                // getIdentifier returns 0 for an unknown name; throwing here routes that case to
                // the same fallback as a real lookup failure.
                if (resId == 0) throw new Resources.NotFoundException("large_" + iconName);
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
                Timber.d("can't get icon for: " + iconName);
                resId = R.drawable.large_31;
            }
        }
        return resId;
    }
}
