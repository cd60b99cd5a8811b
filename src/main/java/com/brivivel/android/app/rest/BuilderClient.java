/*
 * Retrofit GET calls for the builder's social, common and feedback settings, each returning an
 * Observable that emits the body converted to its settings model.
 */
package com.brivivel.android.app.rest;

import com.brivivel.android.app.model.requestademo.CommonSettings;
import com.brivivel.android.app.model.requestademo.FeedbackSettings;
import com.brivivel.android.app.model.requestademo.SocialSettings;

import retrofit.http.GET;
import retrofit.http.Path;
import rx.Observable;

/**
 * Settings the app builder keeps per app and per stage.
 */
public interface BuilderClient {

    @GET("/builder/{appId}/socialSettings")
    Observable<SocialSettings> socialSettings(@Path("appId") String appId);

    @GET("/builder/{appId}/commonSettings")
    Observable<CommonSettings> commonSettings(@Path("appId") String appId);

    /**
     * Unlike the two calls above, this path segment is filled with the stage id, not the app id.
     */
    @GET("/builder/{appStageId}/feedbackSettings")
    Observable<FeedbackSettings> feedbackSettings(@Path("appStageId") String appStageId);
}
