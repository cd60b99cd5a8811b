/*
 * Supplies the values of one stage graph, built from an app id and an event id that is null for
 * the app stage. The API key is the app id itself. The stage id is the event id, or "s_" plus the
 * app id when there is none, and briefcases are stored under that same id. Each stage graph also
 * gets its own preferences file, named from both ids, and one background thread for its stores.
 */
package com.brivivel.android.app.dagger;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.annotation.Nullable;

import com.brivivel.android.app.dagger.annotations.ApiKey;
import com.brivivel.android.app.dagger.annotations.AppId;
import com.brivivel.android.app.dagger.annotations.AppStageId;
import com.brivivel.android.app.dagger.annotations.BriefcaseEventId;
import com.brivivel.android.app.dagger.annotations.EventId;
import com.brivivel.android.app.dagger.annotations.IsSingle;
import com.brivivel.android.app.utils.AppMetadataHelper;

import dagger.Module;
import dagger.Provides;

/**
 * Bindings of one stage: the app alone (eventId null) or one of its events.
 */
@Module
public class AppStageModule {

    private final String appId;
    /**
     * Null for the app stage; every binding below that uses it has to handle that.
     */
    private final String eventId;

    public AppStageModule(String appId, String eventId) {
        this.appId = appId;
        this.eventId = eventId;
    }

    @Provides
    @AppId
    String provideAppId() {
        return appId;
    }

    @Provides
    @Nullable
    @EventId
    String provideEventId() {
        return eventId;
    }

    @Provides
    @ApiKey
    String provideApiKey() {
        // The API key is the app id, unchanged.
        return appId;
    }

    @Provides
    @AppStageId
    String provideAppStageId() {
        // For example, event "e1" gives "e1"; with no event and app "a" it gives "s_a".
        return eventId != null ? eventId : "s_" + appId;
    }

    @Provides
    @BriefcaseEventId
    String provideBriefcaseEventId(@AppStageId String appStageId) {
        // Briefcases use the stage id, so those of the app stage are stored under "s_" plus the
        // app id.
        return appStageId;
    }

    @Provides
    @IsSingle
    boolean provideIsSingle(AppMetadataHelper appMetadataHelper) {
        return appMetadataHelper.isSingle();
    }

    /** The stage's own store; LogoutActivity clears it by this name. */
    @Provides
    @AppStageScope
    SharedPreferences provideStagePreferences(Context context) {
        // With a null event id, String.format writes the text "null", so app "a" alone gives
        // "storate_a_null".
        return context.getSharedPreferences(String.format("storate_%s_%s", appId, eventId),
                Context.MODE_PRIVATE);
    }

    /** Thread on which the stage's stores write and parse their values. */
    @Provides
    @AppStageScope
    Handler provideStoreHandler() {
        // Scoped to the stage, so each stage graph starts one thread; it has to be started before
        // getLooper, which waits until the looper exists.
        HandlerThread thread = new HandlerThread("store_" + appId + "_" + eventId);
        thread.start();
        return new Handler(thread.getLooper());
    }
}
