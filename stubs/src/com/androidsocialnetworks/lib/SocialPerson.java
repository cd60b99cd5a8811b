// Stands for AndroidSocialNetworks' SocialPerson (com.github.antonkrasov:AndroidSocialNetworks), which is not served.
package com.androidsocialnetworks.lib;

/**
 * A user's profile on a social network.
 */
public class SocialPerson {
    public String id;
    public String name;
    public String company;
    public String position;
    public String avatarURL;
    public String profileURL;
    public String nickname;
}
