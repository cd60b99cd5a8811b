// Stands for AndroidSocialNetworks' SocialNetworkListener (com.github.antonkrasov:AndroidSocialNetworks), which is not served.
package com.androidsocialnetworks.lib.listener.base;

public interface SocialNetworkListener {
    void onError(int socialNetworkID, String requestID, String errorMessage, Object data);
}
