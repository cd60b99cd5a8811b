// Stands for AndroidSocialNetworks' OnRequestAddFriendCompleteListener (com.github.antonkrasov:AndroidSocialNetworks), which is not served.
package com.androidsocialnetworks.lib.listener;

import com.androidsocialnetworks.lib.listener.base.SocialNetworkListener;

public interface OnRequestAddFriendCompleteListener extends SocialNetworkListener {
    void onRequestAddFriendComplete(int socialNetworkID, String userID);
}
