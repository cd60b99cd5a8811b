// Stands for Google Play services' InstanceID (com.google.android.gms:play-services-iid), which is not served.
package com.google.android.gms.iid;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.util.UUID;

/**
 * Registration tokens of this install: one per sender and scope, kept until the app's data is
 * cleared.
 */
public class InstanceID {

    private final SharedPreferences prefs;

    private InstanceID(Context context) {
        prefs = context.getSharedPreferences("com.google.android.gms.iid", Context.MODE_PRIVATE);
    }

    public static InstanceID getInstance(Context context) {
        return new InstanceID(context.getApplicationContext());
    }

    public synchronized String getToken(String authorizedEntity, String scope, Bundle extras) {
        String key = authorizedEntity + "|" + scope;
        String token = prefs.getString(key, null);
        if (token == null) {
            token = UUID.randomUUID().toString();
            prefs.edit().putString(key, token).commit();
        }
        return token;
    }

    public String getToken(String authorizedEntity, String scope) {
        return getToken(authorizedEntity, scope, null);
    }
}
