/*
 * Keeps feedback settings persisted under KEY_FEEDBACK_SETTINGS and refreshes them from the
 * builder client for the injected app stage id. Refresh never fails outward: errors fall back to
 * the stored or a fresh value.
 */
package com.brivivel.android.app.providers.datasets;

import android.content.SharedPreferences;
import android.os.Handler;

import com.brivivel.android.app.dagger.annotations.AppStageId;
import com.brivivel.android.app.model.requestademo.FeedbackSettings;
import com.brivivel.android.app.rest.BuilderClient;
import com.fasterxml.jackson.databind.ObjectMapper;

import javax.inject.Inject;

import rx.Observable;
import rx.functions.Func1;

import timber.log.Timber;

public class FeedbackSettingsReactiveDataset extends ReactivePersistentDataset<FeedbackSettings, Void> {

    public static final String KEY_FEEDBACK_SETTINGS = "feedback_settings";

    /**
     * Field-injected after the constructor returns, so it is only usable once injection completes,
     * as in performUpdate.
     */
    @Inject
    protected BuilderClient builderClient;

    @Inject
    @AppStageId
    protected String appStageId;

    @Inject
    public FeedbackSettingsReactiveDataset(SharedPreferences sharedPreferences,
                                           ObjectMapper objectMapper, Handler observeHandler) {
        // uncheckedSimpleType lets Jackson map the stored JSON straight to a FeedbackSettings
        // object.
        super(KEY_FEEDBACK_SETTINGS, sharedPreferences,
                objectMapper.getTypeFactory().uncheckedSimpleType(FeedbackSettings.class),
                objectMapper,
                observeHandler);
    }

    @Override
    protected Observable<FeedbackSettings> performUpdate(FeedbackSettings currentPayload, Void payloadId) {
        // The handler returns a value for every Throwable type. A failure is logged and keeps the
        // stored settings; with none stored it becomes a newly constructed FeedbackSettings.
        return builderClient.feedbackSettings(appStageId)
                .onErrorReturn(new Func1<Throwable, FeedbackSettings>() {
                    @Override
                    public FeedbackSettings call(Throwable throwable) {
                        Timber.e(throwable, "failed to update feedback settings");
                        return currentPayload != null ? currentPayload : new FeedbackSettings();
                    }
                });
    }
}
