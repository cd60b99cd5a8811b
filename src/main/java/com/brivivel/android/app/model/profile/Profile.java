package com.brivivel.android.app.model.profile;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.Map;

/**
 * The logged-in user's account. {@code social} maps a SocialNetwork name to the user's id there
 * ("brivivel" holds the login email); {@code settings} holds profile settings as strings.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Profile {
    public String id;
    public Map<String, String> social;
    public Map<String, String> settings;
    public boolean isBanned;
}
