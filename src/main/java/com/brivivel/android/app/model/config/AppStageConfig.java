package com.brivivel.android.app.model.config;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * The snapshot of an app or event stage (hub.snapshot.fetch): its version and its content.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class AppStageConfig {
    public int version;
    public ConfigDetails data;

    /**
     * Links and sorts the parsed content; called once after a snapshot is parsed.
     */
    public void postParseValidate() {
        if (data != null) {
            data.postParseValidate();
        }
    }
}
