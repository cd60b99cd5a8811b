package com.brivivel.android.app.model;

/**
 * The networks a profile can be linked to; the name is the key in Profile.social.
 */
public enum SocialNetwork {
    brivivel, twitter, facebook, google, linkedin
}
