// Stands for AndroidSocialNetworks' SocialNetworkManager (com.github.antonkrasov:AndroidSocialNetworks), which is not served.
package com.androidsocialnetworks.lib;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.androidsocialnetworks.lib.impl.FacebookSocialNetwork;
import com.androidsocialnetworks.lib.impl.GooglePlusSocialNetwork;
import com.androidsocialnetworks.lib.impl.LinkedInSocialNetwork;
import com.androidsocialnetworks.lib.impl.TwitterSocialNetwork;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Headless fragment that holds the configured networks.
 */
public class SocialNetworkManager extends Fragment {

    private static final String PARAM_TWITTER = "SocialNetworkManager.PARAM_TWITTER";
    private static final String PARAM_LINKEDIN = "SocialNetworkManager.PARAM_LINKEDIN";
    private static final String PARAM_FACEBOOK = "SocialNetworkManager.PARAM_FACEBOOK";
    private static final String PARAM_GOOGLE_PLUS = "SocialNetworkManager.PARAM_GOOGLE_PLUS";

    private final Map<Integer, SocialNetwork> mSocialNetworks = new LinkedHashMap<>();
    private OnInitializationCompleteListener mOnInitializationCompleteListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (mSocialNetworks.isEmpty()) {
            createNetworks(getActivity());
        }
        if (mOnInitializationCompleteListener != null) {
            mOnInitializationCompleteListener.onSocialNetworkManagerInitialized();
        }
    }

    private void createNetworks(Context context) {
        Bundle args = getArguments();
        if (args.getBoolean(PARAM_TWITTER)) {
            mSocialNetworks.put(TwitterSocialNetwork.ID, new TwitterSocialNetwork(context));
        }
        if (args.getBoolean(PARAM_LINKEDIN)) {
            mSocialNetworks.put(LinkedInSocialNetwork.ID, new LinkedInSocialNetwork(context));
        }
        if (args.getBoolean(PARAM_FACEBOOK)) {
            mSocialNetworks.put(FacebookSocialNetwork.ID, new FacebookSocialNetwork(context));
        }
        if (args.getBoolean(PARAM_GOOGLE_PLUS)) {
            mSocialNetworks.put(GooglePlusSocialNetwork.ID, new GooglePlusSocialNetwork(context));
        }
    }

    public TwitterSocialNetwork getTwitterSocialNetwork() {
        return (TwitterSocialNetwork) getSocialNetwork(TwitterSocialNetwork.ID);
    }

    public LinkedInSocialNetwork getLinkedInSocialNetwork() {
        return (LinkedInSocialNetwork) getSocialNetwork(LinkedInSocialNetwork.ID);
    }

    public FacebookSocialNetwork getFacebookSocialNetwork() {
        return (FacebookSocialNetwork) getSocialNetwork(FacebookSocialNetwork.ID);
    }

    public GooglePlusSocialNetwork getGooglePlusSocialNetwork() {
        return (GooglePlusSocialNetwork) getSocialNetwork(GooglePlusSocialNetwork.ID);
    }

    public SocialNetwork getSocialNetwork(int id) {
        SocialNetwork socialNetwork = mSocialNetworks.get(id);
        if (socialNetwork == null) {
            throw new SocialNetworkException("Social network with id = " + id + " not found");
        }
        return socialNetwork;
    }

    public List<SocialNetwork> getInitializedSocialNetworks() {
        return Collections.unmodifiableList(new ArrayList<>(mSocialNetworks.values()));
    }

    public void setOnInitializationCompleteListener(OnInitializationCompleteListener listener) {
        mOnInitializationCompleteListener = listener;
    }

    public interface OnInitializationCompleteListener {
        void onSocialNetworkManagerInitialized();
    }

    public static class Builder {
        private final Context mContext;
        private final Bundle mArgs = new Bundle();

        private Builder(Context context) {
            mContext = context;
        }

        public static Builder from(Context context) {
            return new Builder(context);
        }

        public Builder twitter(String consumerKey, String consumerSecret) {
            mArgs.putBoolean(PARAM_TWITTER, true);
            return this;
        }

        public Builder linkedIn(String consumerKey, String consumerSecret, String permissions) {
            mArgs.putBoolean(PARAM_LINKEDIN, true);
            return this;
        }

        public Builder facebook() {
            mArgs.putBoolean(PARAM_FACEBOOK, true);
            return this;
        }

        public Builder googlePlus() {
            mArgs.putBoolean(PARAM_GOOGLE_PLUS, true);
            return this;
        }

        /** The networks exist as soon as the manager is built. */
        public SocialNetworkManager build() {
            SocialNetworkManager manager = new SocialNetworkManager();
            manager.setArguments(mArgs);
            manager.createNetworks(mContext);
            return manager;
        }
    }
}
