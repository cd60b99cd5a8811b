package com.brivivel.android.app.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * The app's own metadata: name, icon, splash, kind (single event or many, social or not) and
 * access settings.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class AppInfo {
    public String name;
    public String icon;
    public String splash;
    public boolean single;
    public boolean social;
    public Settings settings;

    /**
     * Access protection: with {@code passwordProtection} the user must type {@code password}.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Settings {
        public boolean passwordProtection;
        public String password;
        public String username;
        public String email;
    }
}
