/*
 * Lists what the application-wide graph, built from SystemModule, exposes. A stage graph that
 * depends on it can use only these objects; anything left out here is out of reach of those
 * graphs. The preferences keep their ForApplication qualifier, so the per-stage files cannot be
 * mixed up with them.
 */
package com.brivivel.android.app.dagger.components;

import android.content.Context;
import android.content.SharedPreferences;

import com.brivivel.android.app.dagger.SystemModule;
import com.brivivel.android.app.dagger.annotations.ForApplication;
import com.brivivel.android.app.rest.BuilderClient;
import com.brivivel.android.app.rest.RestClient;
import com.brivivel.android.app.rest.RssClient;
import com.brivivel.android.app.utils.AppMetadataHelper;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.squareup.okhttp.OkHttpClient;

import javax.inject.Singleton;

import dagger.Component;

/**
 * Application-wide graph; what it lists here is what the stage graphs can use.
 */
@Singleton
@Component(modules = SystemModule.class)
public interface SystemComponent {

    Context context();

    ObjectMapper objectMapper();

    /**
     * The qualifier must be repeated where these preferences are injected, or the request does not
     * match this binding.
     */
    @ForApplication
    SharedPreferences appPreferences();

    OkHttpClient okHttpClient();

    RestClient restClient();

    BuilderClient builderClient();

    RssClient rssClient();

    AppMetadataHelper appMetadataHelper();
}
