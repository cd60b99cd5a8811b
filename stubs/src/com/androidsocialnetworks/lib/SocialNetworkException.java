// Stands for AndroidSocialNetworks' SocialNetworkException (com.github.antonkrasov:AndroidSocialNetworks), which is not served.
package com.androidsocialnetworks.lib;

public class SocialNetworkException extends RuntimeException {
    public SocialNetworkException(String message) {
        super(message);
    }
}
