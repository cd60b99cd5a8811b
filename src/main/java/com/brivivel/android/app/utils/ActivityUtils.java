package com.brivivel.android.app.utils;

import android.content.Intent;

import com.brivivel.android.app.activities.ModalActivity;
import com.brivivel.android.app.activities.base.BaseAppActivity;
import com.brivivel.android.app.fragments.base.BaseFragment;

/**
 * Intents for the app's own screens.
 */
public class ActivityUtils {

    /** A modal screen showing the fragment, in the calling activity's app and the given event. */
    public static Intent detailsActivityIntent(String eventId, BaseAppActivity activity, BaseFragment fragment) {
        return ModalActivity.intent(activity, activity.appId, eventId, fragment);
    }
}
