// Stands for AndroidSocialNetworks' LinkedInSocialNetwork (com.github.antonkrasov:AndroidSocialNetworks), which is not served.
package com.androidsocialnetworks.lib.impl;

import android.content.Context;

import com.androidsocialnetworks.lib.SocialNetwork;

public class LinkedInSocialNetwork extends SocialNetwork {
    public static final int ID = 2;

    public LinkedInSocialNetwork(Context context) {
        super(context, ID, "linkedin");
    }
}
