// Stands for AndroidSocialNetworks' SocialNetwork (com.github.antonkrasov:AndroidSocialNetworks), which is not served.
package com.androidsocialnetworks.lib;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.androidsocialnetworks.lib.listener.OnCheckIsFriendCompleteListener;
import com.androidsocialnetworks.lib.listener.OnLoginCompleteListener;
import com.androidsocialnetworks.lib.listener.OnPostingCompleteListener;
import com.androidsocialnetworks.lib.listener.OnRequestAddFriendCompleteListener;
import com.androidsocialnetworks.lib.listener.OnRequestSocialPersonCompleteListener;
import com.androidsocialnetworks.lib.listener.base.SocialNetworkListener;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * One network. The stand-in signs in on this machine: a login always completes (unless the system
 * property {@code asn.login.error} holds an error text, which is then reported with that text as
 * data), and the current person is read from the system properties {@code asn.<network>.person.<field>}
 * or {@code asn.person.<field>} (fields id, name, nickname, company, position, avatarURL,
 * profileURL). Results are posted to the main looper, as the real SDK answers asynchronously.
 */
public abstract class SocialNetwork {

    public static final String REQUEST_LOGIN = "SocialNetwork.REQUEST_LOGIN";
    public static final String REQUEST_GET_CURRENT_PERSON = "SocialNetwork.REQUEST_GET_CURRENT_PERSON";
    public static final String REQUEST_CHECK_IS_FRIEND = "SocialNetwork.REQUEST_CHECK_IS_FRIEND";
    public static final String REQUEST_ADD_FRIEND = "SocialNetwork.REQUEST_ADD_FRIEND";
    public static final String REQUEST_POST_MESSAGE = "SocialNetwork.REQUEST_POST_MESSAGE";

    private final int id;
    private final String name;
    private final SharedPreferences prefs;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<String, SocialNetworkListener> globalListeners = new HashMap<>();
    private final Map<String, SocialNetworkListener> localListeners = new HashMap<>();

    protected SocialNetwork(Context context, int id, String name) {
        this.id = id;
        this.name = name;
        this.prefs = context.getSharedPreferences("social_networks", Context.MODE_PRIVATE);
    }

    public boolean isConnected() {
        return prefs.getBoolean(name + ".connected", false);
    }

    public void requestLogin() {
        requestLogin(null);
    }

    public void requestLogin(OnLoginCompleteListener listener) {
        register(REQUEST_LOGIN, listener);
        final String error = System.getProperty("asn.login.error");
        handler.post(() -> {
            SocialNetworkListener l = localListeners.remove(REQUEST_LOGIN);
            if (error != null) {
                if (l != null) {
                    l.onError(id, REQUEST_LOGIN, error, error);
                }
                return;
            }
            prefs.edit().putBoolean(name + ".connected", true).apply();
            if (l != null) {
                ((OnLoginCompleteListener) l).onLoginSuccess(id);
            }
        });
    }

    public void logout() {
        prefs.edit().remove(name + ".connected").apply();
    }

    public int getID() {
        return id;
    }

    public void requestCurrentPerson() {
        requestCurrentPerson(null);
    }

    public void requestCurrentPerson(OnRequestSocialPersonCompleteListener listener) {
        register(REQUEST_GET_CURRENT_PERSON, listener);
        handler.post(() -> {
            SocialNetworkListener l = localListeners.remove(REQUEST_GET_CURRENT_PERSON);
            if (l == null) {
                return;
            }
            if (!isConnected()) {
                l.onError(id, REQUEST_GET_CURRENT_PERSON, "please login first", null);
                return;
            }
            SocialPerson person = new SocialPerson();
            person.id = person("id", name + "-user");
            person.name = person("name", null);
            person.nickname = person("nickname", null);
            person.company = person("company", null);
            person.position = person("position", null);
            person.avatarURL = person("avatarURL", null);
            person.profileURL = person("profileURL", null);
            ((OnRequestSocialPersonCompleteListener) l).onRequestSocialPersonSuccess(id, person);
        });
    }

    public void requestCheckIsFriend(String userID, OnCheckIsFriendCompleteListener listener) {
        register(REQUEST_CHECK_IS_FRIEND, listener);
        // Friendship is answered only from the local preference set that requestAddFriend fills,
        // with no network request. The real library asks the network's own service.
        handler.post(() -> {
            SocialNetworkListener l = localListeners.remove(REQUEST_CHECK_IS_FRIEND);
            if (l != null) {
                ((OnCheckIsFriendCompleteListener) l).onCheckIsFriendComplete(id, userID, friends().contains(userID));
            }
        });
    }

    public void requestAddFriend(String userID, OnRequestAddFriendCompleteListener listener) {
        register(REQUEST_ADD_FRIEND, listener);
        handler.post(() -> {
            Set<String> friends = new HashSet<>(friends());
            friends.add(userID);
            prefs.edit().putStringSet(name + ".friends", friends).apply();
            SocialNetworkListener l = localListeners.remove(REQUEST_ADD_FRIEND);
            if (l != null) {
                ((OnRequestAddFriendCompleteListener) l).onRequestAddFriendComplete(id, userID);
            }
        });
    }

    /** The stand-in keeps posted texts under the preference {@code <network>.posts}, one a line. */
    public void requestPostMessage(String message, OnPostingCompleteListener listener) {
        register(REQUEST_POST_MESSAGE, listener);
        handler.post(() -> {
            SocialNetworkListener l = localListeners.remove(REQUEST_POST_MESSAGE);
            if (!isConnected()) {
                if (l != null) {
                    l.onError(id, REQUEST_POST_MESSAGE, "please login first", null);
                }
                return;
            }
            String posts = prefs.getString(name + ".posts", "");
            prefs.edit().putString(name + ".posts", posts + message + "\n").apply();
            if (l != null) {
                ((OnPostingCompleteListener) l).onPostSuccessfully(id);
            }
        });
    }

    public void cancelLoginRequest() {
        localListeners.remove(REQUEST_LOGIN);
    }

    public void cancelGetCurrentSocialPersonRequest() {
        localListeners.remove(REQUEST_GET_CURRENT_PERSON);
    }

    public void setOnLoginCompleteListener(OnLoginCompleteListener listener) {
        globalListeners.put(REQUEST_LOGIN, listener);
    }

    public void setOnRequestCurrentPersonCompleteListener(OnRequestSocialPersonCompleteListener listener) {
        globalListeners.put(REQUEST_GET_CURRENT_PERSON, listener);
    }

    private void register(String requestId, SocialNetworkListener listener) {
        localListeners.put(requestId, listener != null ? listener : globalListeners.get(requestId));
    }

    private Set<String> friends() {
        return prefs.getStringSet(name + ".friends", new HashSet<>());
    }

    private String person(String field, String def) {
        return System.getProperty("asn." + name + ".person." + field,
                System.getProperty("asn.person." + field, def));
    }
}
