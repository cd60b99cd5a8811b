package com.brivivel.android.app.gcm;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;

import com.brivivel.android.app.providers.SocialProvider;
import com.brivivel.confg1yg6x.R;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;

import rx.Observable;
import rx.schedulers.Schedulers;

import timber.log.Timber;

/**
 * Push set-up: checks that Play services can deliver pushes and sends this install's GCM token
 * to the server.
 */
public class GcmUtils {

    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

    /**
     * Why pushes cannot work, and the fix Play services offer (no fix: {@code recoverPendingIntent}
     * is null).
     */
    public static class GcmError {
        public PendingIntent recoverPendingIntent;
        public CharSequence errorMessage;
        public CharSequence recoverActionString;
    }

    /** Null when Play services are ready. */
    public static GcmError checkPlayServices(Activity activity) {
        GoogleApiAvailability availability = GoogleApiAvailability.getInstance();
        int code = availability.isGooglePlayServicesAvailable(activity);
        if (code == ConnectionResult.SUCCESS) {
            return null;
        }
        GcmError error = new GcmError();
        error.errorMessage = availability.getErrorString(code);
        error.recoverActionString = activity.getString(R.string.gcm_fix_play_services);
        if (availability.isUserResolvableError(code)) {
            error.recoverPendingIntent = availability.getErrorResolutionPendingIntent(activity, code,
                    PLAY_SERVICES_RESOLUTION_REQUEST);
        }
        return error;
    }

    /**
     * Gets the token in the background and registers it for the logged-in user; without a session
     * the server refuses it, and the next start tries again.
     */
    public static void attemptToRegisterGCM(Context context, SocialProvider socialProvider) {
        Context appContext = context.getApplicationContext();
        if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(appContext)
                != ConnectionResult.SUCCESS) {
            return;
        }
        Observable.defer(() -> Observable.just(InstanceID.getInstance(appContext)
                .getToken(appContext.getString(R.string.gcm_sender_id),
                        GoogleCloudMessaging.INSTANCE_ID_SCOPE, null)))
                .flatMap(socialProvider::pushRegister)
                .subscribeOn(Schedulers.io())
                .subscribe(result -> Timber.d("push token registered"),
                        e -> Timber.w(e, "push token not registered"));
    }
}
