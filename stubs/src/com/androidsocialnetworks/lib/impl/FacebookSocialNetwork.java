// Stands for AndroidSocialNetworks' FacebookSocialNetwork (com.github.antonkrasov:AndroidSocialNetworks), which is not served.
package com.androidsocialnetworks.lib.impl;

import android.content.Context;

import com.androidsocialnetworks.lib.SocialNetwork;

public class FacebookSocialNetwork extends SocialNetwork {
    public static final int ID = 4;

    public FacebookSocialNetwork(Context context) {
        super(context, ID, "facebook");
    }

    /** Publishing needs no extra grant on this machine. */
    public void requestPublishPermissions() {
    }
}
