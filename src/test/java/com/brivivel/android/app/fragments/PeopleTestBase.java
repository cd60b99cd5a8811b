package com.brivivel.android.app.fragments;

import android.content.Intent;
import android.support.v4.app.Fragment;

import com.brivivel.android.app.BackendTestBase;
import com.brivivel.android.app.activities.ModalEventActivity;
import com.brivivel.android.app.fragments.base.BaseFragment;
import com.brivivel.confg1yg6x.R;

import org.robolectric.Robolectric;

/**
 * Opens a screen of the people area the way a notification does: in a ModalEventActivity of the
 * event, against the backend stand-in.
 */
public abstract class PeopleTestBase extends BackendTestBase {

    protected ModalEventActivity activity;

    @SuppressWarnings("unchecked")
    protected <F extends Fragment> F open(String eventId, BaseFragment fragment) {
        Intent intent = ModalEventActivity.intent(app(), APP_ID, eventId, fragment);
        activity = Robolectric.buildActivity(ModalEventActivity.class, intent).setup().get();
        idle(10);
        return (F) shown();
    }

    protected Fragment shown() {
        activity.getSupportFragmentManager().executePendingTransactions();
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /** Changes a profile's setting on the server. */
    protected static void serverSetting(String profileId, String key, String value) {
        server.state().update(root -> root.with("profiles").with(profileId).with("settings")
                .put(key, value));
    }
}
