// Stands for Google Play services GCM's GoogleCloudMessaging (com.google.android.gms:play-services-gcm), which is not served.
package com.google.android.gms.gcm;

public class GoogleCloudMessaging {

    /** Scope of GCM registration tokens. */
    public static final String INSTANCE_ID_SCOPE = "GCM";
}
