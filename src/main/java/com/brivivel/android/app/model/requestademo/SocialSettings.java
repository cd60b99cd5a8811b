package com.brivivel.android.app.model.requestademo;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

/**
 * The app's social settings from the builder: which networks can be used to log in, linked on
 * profiles (connections) and shared to, and the hashtags added to shared posts.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SocialSettings {
    public boolean twitterLogin;
    public boolean facebookLogin;
    public boolean googleLogin;
    public boolean linkedinLogin;
    public boolean twitterConnections;
    public boolean facebookConnections;
    public boolean googleConnections;
    public boolean linkedinConnections;
    public boolean twitterSharing;
    public boolean facebookSharing;
    public boolean linkedinSharing;
    public List<String> hashtags;

    public SocialSettings() {
    }
}
