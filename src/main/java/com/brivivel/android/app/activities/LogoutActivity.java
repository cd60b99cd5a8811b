/*
 * Logs out without showing any layout. It clears the app preferences and the per-event preference
 * files, named from appId and each id in the "eventsList" extra, plus the file for a null event
 * id. It then resets the application graphs, finishes, and starts MainActivity with
 * FLAG_ACTIVITY_CLEAR_TOP.
 */
package com.brivivel.android.app.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;

import com.brivivel.android.app.BrivivelApplication;
import com.brivivel.android.app.activities.base.BaseAppActivity;
import com.brivivel.android.app.dagger.annotations.ForApplication;
import com.brivivel.android.app.dagger.components.AppStageComponent;
import com.brivivel.android.app.utils.Utils;

import java.util.Collections;
import java.util.List;

import javax.inject.Inject;

public class LogoutActivity extends BaseAppActivity {

    @Inject @ForApplication
    SharedPreferences appPreferences;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Missing extras or a missing list yield an empty list, so only the default storage file
        // below is cleared.
        List<String> eventIds = Utils.nullSafe(() -> getIntent().getExtras().getStringArrayList("eventsList"), Collections.<String>emptyList());

        // remove shared preferences for current event and application
        appPreferences.edit().clear().apply();
        for (String eventId : eventIds) {
            clearEventData(eventId);
        }

        // clear pref for default storage
        clearEventData(null);

        BrivivelApplication.getApp(this).resetGraphs();

        finish();
        Intent mainIntent = new Intent(this, MainActivity.class);
        mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        putArgs(mainIntent, appId, null);
        startActivity(mainIntent);
    }

    @Override
    protected void injectDependencies(AppStageComponent appStageComponent) {
        appStageComponent.inject(this);
    }

    private void clearEventData(String eventId) {
        getSharedPreferences(String.format("storate_%s_%s",
                        appId,
                        eventId),
                Context.MODE_PRIVATE)
                .edit()
                .clear()
                .apply();
    }

    @Override
    public Toolbar getToolbar() {
        // No layout is set here, so each call returns a new Toolbar that is not attached to any
        // view.
        return new Toolbar(this);
    }
}
