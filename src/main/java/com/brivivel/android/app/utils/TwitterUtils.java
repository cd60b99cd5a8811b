/*
 * Builds a twitter4j client that uses the app's consumer key and secret and a fixed access token,
 * all read from string resources, so calls act for one already-authorised account without any
 * sign-in flow.
 */
package com.brivivel.android.app.utils;

import android.content.Context;

import com.brivivel.confg1yg6x.R;

import twitter4j.Twitter;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.conf.ConfigurationBuilder;

/**
 * The app's Twitter client, signed with the app's keys.
 */
public final class TwitterUtils {

    private TwitterUtils() {
    }

    public static Twitter newTwitter(Context context) {
        ConfigurationBuilder cb = new ConfigurationBuilder();
        cb.setOAuthConsumerKey(context.getString(R.string.twitter_key))
                .setOAuthConsumerSecret(context.getString(R.string.twitter_secret));
        // Each call creates a new factory and client; nothing is cached or shared between callers.
        Twitter twitter = new TwitterFactory(cb.build()).getInstance();
        twitter.setOAuthAccessToken(new AccessToken(context.getString(R.string.twitter_access_token),
                context.getString(R.string.twitter_access_secret)));
        return twitter;
    }
}
