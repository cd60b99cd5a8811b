package com.brivivel.android.app.persistance;

import android.content.SharedPreferences;

import com.brivivel.android.app.model.config.AppStageConfig;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;

import javax.inject.Inject;

import timber.log.Timber;

/**
 * Keeps the stage's config snapshot (as JSON in the stage store) and its version.
 */
public class PersistanceManager {

    private static final String KEY_CONFIG = "app_config";
    private static final String KEY_VERSION = "app_config_version";

    private final SharedPreferences prefs;
    private final ObjectMapper mapper;

    @Inject
    public PersistanceManager(SharedPreferences prefs, ObjectMapper mapper) {
        this.prefs = prefs;
        this.mapper = mapper;
    }

    /** The stored config, or null when none is stored or it cannot be read. */
    public AppStageConfig getAppConfig() {
        String json = prefs.getString(KEY_CONFIG, null);
        if (json == null) {
            return null;
        }
        try {
            AppStageConfig config = mapper.readValue(json, AppStageConfig.class);
            config.postParseValidate();
            return config;
        } catch (IOException e) {
            Timber.e(e, "stored config is unreadable");
            return null;
        }
    }

    public void saveApplicationConfig(AppStageConfig config) {
        try {
            prefs.edit()
                    .putString(KEY_CONFIG, mapper.writeValueAsString(config))
                    .putInt(KEY_VERSION, config.version)
                    .commit();
        } catch (IOException e) {
            Timber.e(e, "can not store config");
        }
    }

    /** Version of the stored config; 0 when none is stored. */
    public int getCurrentApplicationVersion() {
        return prefs.getInt(KEY_VERSION, 0);
    }
}
