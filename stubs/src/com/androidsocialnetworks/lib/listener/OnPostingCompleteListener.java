// Stands for AndroidSocialNetworks' OnPostingCompleteListener (com.github.antonkrasov:AndroidSocialNetworks), which is not served.
package com.androidsocialnetworks.lib.listener;

import com.androidsocialnetworks.lib.listener.base.SocialNetworkListener;

public interface OnPostingCompleteListener extends SocialNetworkListener {
    void onPostSuccessfully(int socialNetworkID);
}
