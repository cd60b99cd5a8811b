/*
 * Builds the application-wide objects: the application as Context, a Jackson mapper, the
 * "application" preferences file and the HTTP stack. One OkHttpClient and one mapper are shared by
 * two Retrofit adapters. The main adapter speaks JSON-RPC to the server URL, read from a system
 * property or else from BuildConfig, and creates both RestClient and BuilderClient. RssClient gets
 * an adapter of its own, with its own endpoint property and no custom error handler.
 */
package com.brivivel.android.app.dagger;

import android.content.Context;
import android.content.SharedPreferences;

import com.brivivel.android.app.BaseBrivivelApplication;
import com.brivivel.android.app.BuildConfig;
import com.brivivel.android.app.dagger.annotations.ForApplication;
import com.brivivel.android.app.rest.BuilderClient;
import com.brivivel.android.app.rest.JsonRpcConverter;
import com.brivivel.android.app.rest.RestClient;
import com.brivivel.android.app.rest.RssClient;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.squareup.okhttp.OkHttpClient;

import javax.inject.Singleton;

import dagger.Module;
import dagger.Provides;
import retrofit.RestAdapter;
import retrofit.client.OkClient;

/**
 * Application-wide bindings: context, JSON mapper, the app's preferences and the server clients.
 */
@Module
public class SystemModule {

    /** Overrides {@link BuildConfig#SERVER_URL}, e.g. to point the app at a local server. */
    public static final String SERVER_URL_PROPERTY = "brivivel.server.url";

    /**
     * Handed out as the Context for the whole graph.
     */
    private final BaseBrivivelApplication application;

    public SystemModule(BaseBrivivelApplication application) {
        this.application = application;
    }

    @Provides
    @Singleton
    Context provideContext() {
        return application;
    }

    @Provides
    @Singleton
    ObjectMapper provideObjectMapper() {
        // Unknown properties in server JSON are ignored, so new fields on the server do not break
        // parsing.
        return new ObjectMapper()
                .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
    }

    @Provides
    @Singleton
    @ForApplication
    SharedPreferences provideAppPreferences(Context context) {
        // Shared by the whole app, as opposed to the per-stage files of AppStageModule.
        return context.getSharedPreferences("application", Context.MODE_PRIVATE);
    }

    @Provides
    @Singleton
    OkHttpClient provideOkHttpClient() {
        // One client, and with it one connection pool, for both adapters.
        return new OkHttpClient();
    }

    @Provides
    @Singleton
    RestAdapter provideRestAdapter(OkHttpClient client, ObjectMapper mapper) {
        // Without the system property the endpoint is BuildConfig.SERVER_URL; the property is read
        // once, when this singleton is built.
        return new RestAdapter.Builder()
                .setEndpoint(System.getProperty(SERVER_URL_PROPERTY, BuildConfig.SERVER_URL))
                .setClient(new OkClient(client))
                .setConverter(new JsonRpcConverter(mapper))
                .setErrorHandler(JsonRpcConverter.ERROR_HANDLER)
                .build();
    }

    @Provides
    @Singleton
    RestClient provideRestClient(RestAdapter restAdapter) {
        // RestClient and BuilderClient come from the same adapter, so they share its endpoint,
        // converter and error handler.
        return restAdapter.create(RestClient.class);
    }

    @Provides
    @Singleton
    BuilderClient provideBuilderClient(RestAdapter restAdapter) {
        return restAdapter.create(BuilderClient.class);
    }

    @Provides
    @Singleton
    RssClient provideRssClient(OkHttpClient client, ObjectMapper mapper) {
        // A separate adapter, because the RSS service has its own URL; only JsonRpcConverter is
        // shared, and Retrofit's default error handling applies.
        return new RestAdapter.Builder()
                .setEndpoint(System.getProperty(RssClient.SERVICE_URL_PROPERTY, RssClient.SERVICE_URL))
                .setClient(new OkClient(client))
                .setConverter(new JsonRpcConverter(mapper))
                .build()
                .create(RssClient.class);
    }
}
