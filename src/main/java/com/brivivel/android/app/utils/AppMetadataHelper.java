/*
 * Loads this build's AppInfo once, on first access, and serves its fields through getters. It
 * reads the file named by the system property, or else the bundled asset; a read failure is logged
 * and replaced by an empty AppInfo.
 */
package com.brivivel.android.app.utils;

import android.content.Context;

import com.brivivel.android.app.model.AppInfo;
import com.brivivel.confg1yg6x.R;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.inject.Inject;
import javax.inject.Singleton;

import timber.log.Timber;

/**
 * This build's own metadata (name, icon, splash, single/social, access settings), bundled as the
 * asset {@code app_info.json}; the system property {@code brivivel.app.info} names another file
 * to read instead (the host's choice of app build).
 */
@Singleton
public class AppMetadataHelper {

    private final Context context;
    private final ObjectMapper mapper;
    /**
     * Null until info() first runs. After that it holds the cached result, including the empty
     * fallback, so a failed read is never retried.
     */
    private AppInfo appInfo;

    @Inject
    public AppMetadataHelper(Context context, ObjectMapper mapper) {
        this.context = context;
        this.mapper = mapper;
    }

    /**
     * Synchronized so that concurrent first callers read the file only once.
     */
    private synchronized AppInfo info() {
        if (appInfo == null) {
            String path = System.getProperty("brivivel.app.info");
            // Whenever the property is set it wins; the asset is opened only without it.
            try (InputStream in = path != null ? new FileInputStream(path)
                    : context.getAssets().open("app_info.json")) {
                appInfo = mapper.readValue(in, AppInfo.class);
            } catch (IOException e) {
                Timber.e(e, "can not read app_info.json");
                appInfo = new AppInfo();
            }
        }
        return appInfo;
    }

    public String getApplicationName() {
        // Without a name in the metadata, the app_name string resource is used.
        return info().name != null ? info().name : context.getString(R.string.app_name);
    }

    public String getApplicationIcon() {
        return info().icon;
    }

    public String getSplashUrl() {
        return info().splash;
    }

    public boolean isSocial() {
        return info().social;
    }

    public boolean isSingle() {
        return info().single;
    }

    public AppInfo.Settings getAppSettings() {
        return info().settings;
    }
}
