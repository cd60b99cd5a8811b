package com.brivivel.android.app.model.requestademo;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * The app's common settings from the builder.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CommonSettings {
    public boolean showPoweredBy;

    public CommonSettings() {
    }
}
