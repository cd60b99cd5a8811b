/*
 * Runs the launch screen: it shows a splash image, starts loading the saved and then freshly
 * pulled app config, registers for push messages and reports a first install once. Each time the
 * activity resumes it checks Play services, then after a two-second timer either asks for an
 * access code or routes onward. configSubscription lives from onCreate to onDestroy, while
 * resumeSubscribtion holds the timer and any open dialog from onResume to onPause. The config
 * callback sets eventbriteRequired, which openNextActivity reads to choose between a ticketing
 * login, MainActivity and GuideActivity.
 */
package com.brivivel.android.app.activities;

import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.text.InputType;
import android.text.TextUtils;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.brivivel.android.app.BrivivelApplication;
import com.brivivel.android.app.activities.base.BaseAppActivity;
import com.brivivel.android.app.dagger.annotations.ForApplication;
import com.brivivel.android.app.fragments.eventbrite.EventbriteLoginFragment;
import com.brivivel.android.app.gcm.GcmUtils;
import com.brivivel.android.app.gcm.GcmUtils.GcmError;
import com.brivivel.android.app.keen.KeenHelper;
import com.brivivel.android.app.model.AppInfo.Settings;
import com.brivivel.android.app.model.config.AppConfigDetails;
import com.brivivel.android.app.model.config.AppStageConfig;
import com.brivivel.android.app.model.eventbrite.EventbriteAttendee;
import com.brivivel.android.app.providers.HoustonProvider;
import com.brivivel.android.app.providers.SocialProvider;
import com.brivivel.android.app.utils.AppMetadataHelper;
import com.brivivel.android.app.utils.Utils;
import com.brivivel.confg1yg6x.R;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.subscriptions.CompositeSubscription;
import rx.subscriptions.Subscriptions;

import timber.log.Timber;

public class SplashActivity extends ActionBarActivity {

    /**
     * Delay in milliseconds between resuming and checking the password or routing onward.
     */
    private static final int SPLASH_SCREEN_TIMEOUT = 2000;
    /**
     * Preference key holding the hashed password after a successful login; it is compared with
     * settings.password to skip the dialog on later launches.
     */
    private static final String PREF_PASS = "password_for_app";
    /**
     * The %s placeholder is filled with the application name for the help email body.
     */
    private static final String MESSAGE_BODY = "I'm having trouble logging in, please help me get access to the %s app";

    @Inject HoustonProvider houstonProvider;
    @Inject SocialProvider socialProvider;
    @Inject KeenHelper keenHelper;
    @Inject AppMetadataHelper appMetadataHelper;
    @Inject @ForApplication SharedPreferences sharedPreferences;
    @Inject ObjectMapper objectMapper;

    ImageView splashImageView;
    TextView loadingTextView;

    private String mAppId;
    /**
     * Set only to true, by the config callback; it is never reset during this activity's life.
     */
    private boolean eventbriteRequired;

    /**
     * Recreated on every resume and unsubscribed on pause, which cancels the pending timer and
     * dismisses any dialog added to it.
     */
    private CompositeSubscription resumeSubscribtion;
    private Subscription configSubscription;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        // Binding must come before loadSplash, which loads into splashImageView.
        ButterKnife.bind(this);

        // Dagger2
        mAppId = getString(R.string.builder_app_id);
        // Injection has to finish before loadSplash and the config load, which use the injected
        // helpers and providers.
        BrivivelApplication.getApp(this)
                .getOrCreateAppStageComponent(mAppId, null)
                .inject(this);

        loadSplash();
        // concat subscribes to pullAndCache only after the saved-config observable completes, so a
        // saved config can be seen before the pulled one. The 20-second timeout errors if no item
        // arrives in time; that error is only logged, and routing still goes on from the resume
        // timer.
        configSubscription = Observable.concat(
                houstonProvider.getSavedConfigObservable(),
                houstonProvider.pullAndCache())
                .timeout(20, TimeUnit.SECONDS)
                .subscribe(new Action1<AppStageConfig>() {
                    @Override
                    public void call(AppStageConfig config) {
                        // Marks a login as required only for a single, social app whose ticketing
                        // settings demand it. openNextActivity reads the flag whenever the timer
                        // fires, so a config that arrives after that point does not change the
                        // route.
                        if (config.data.isSingle() && appMetadataHelper.isSocial() &&
                                ((AppConfigDetails) config.data).ticketing != null &&
                                ((AppConfigDetails) config.data).ticketing.settingsRequireLogin) {
                            eventbriteRequired = true;
                        }
                        Timber.d("config loaded");
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        Timber.e(throwable, "can not cache config on splash screen");
                    }
                });
        GcmUtils.attemptToRegisterGCM(this, socialProvider);
        attemptReportInstall();
    }

    private void loadSplash() {
        // Prefers the URL from the metadata helper; otherwise it looks up a drawable named
        // "splash" by name, where getIdentifier returns 0 if none exists.
        String splashCacheKey = appMetadataHelper.getSplashUrl();
        int splashId = getResources().getIdentifier("splash", "drawable", getPackageName());
        RequestCreator creator = null;
        if (!TextUtils.isEmpty(splashCacheKey)) {
            creator = Picasso.with(this).load(splashCacheKey);
        } else if (splashId != 0) {
            creator = Picasso.with(this).load(splashId);
        }
        // With neither a URL nor a drawable, nothing is loaded and the layout's own image stays.
        if (creator != null) {
            try {
                creator
                        .fit()
                        .centerCrop()
                        .placeholder(R.drawable.bg_splash)
                        .error(R.drawable.bg_splash)
                        .into(splashImageView, new Callback() {
                            @Override
                            public void onSuccess() {
                            }

                            @Override
                            public void onError() {
                                // Falls back to the bundled background when the image cannot be
                                // loaded.
                                splashImageView.setImageResource(R.drawable.bg_splash);
                            }
                        });
            } catch (OutOfMemoryError error) {
                Timber.e(error, "OOM while showing splash screen");
            }
        }
    }

    private void attemptReportInstall() {
        // This local shadows the injected sharedPreferences field and reads the default
        // preferences instead.
        SharedPreferences sharedPreferences =
                PreferenceManager.getDefaultSharedPreferences(this);
        // A missing key counts as a first run; writing false afterwards means the install is
        // reported once per set of stored preferences.
        boolean isFirstRun = sharedPreferences.getBoolean("firstRun", true);
        if (isFirstRun) {
            keenHelper.reportInstall();
            sharedPreferences
                    .edit()
                    .putBoolean("firstRun", false)
                    .apply();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Clears anything left from the previous resume before building a fresh container.
        if (resumeSubscribtion != null) {
            resumeSubscribtion.unsubscribe();
        }
        resumeSubscribtion = new CompositeSubscription();

        GcmError gcmError = GcmUtils.checkPlayServices(SplashActivity.this);
        // With no error, or an error that cannot be recovered, the splash simply proceeds to the
        // timer.
        if (gcmError == null || gcmError.recoverPendingIntent == null) {
            postSplashTimeout();
            return;
        }

        if (gcmError.recoverPendingIntent != null) {
            // Cancel, back and a failed recovery all fall through to the timer. When send succeeds
            // no timer is posted here; when the activity resumes again, onResume repeats the
            // check.
            AlertDialog dialog = new AlertDialog.Builder(this)
                    .setTitle(gcmError.errorMessage)
                    .setMessage(R.string.some_feature_may_not_work_message)
                    .setNegativeButton(android.R.string.cancel, (d, which) -> postSplashTimeout())
                    .setPositiveButton(gcmError.recoverActionString, (d, which) -> {
                        try {
                            gcmError.recoverPendingIntent.send();
                        } catch (PendingIntent.CanceledException e) {
                            Timber.e(e, "can not launch play services pending intent");
                            postSplashTimeout();
                        }
                    })
                    .setOnCancelListener((d) -> postSplashTimeout())
                    .create();
            dialog.show();
            // Dismissing the dialog on pause keeps it from outliving this resume cycle.
            resumeSubscribtion.add(
                    Subscriptions.create(dialog::dismiss));
        }
    }

    private void postSplashTimeout() {
        // observeOn moves the callback to the main thread, as it shows a dialog or starts an
        // activity.
        resumeSubscribtion.add(Observable
                .timer(SPLASH_SCREEN_TIMEOUT, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(aLong -> {
                    Settings settings = appMetadataHelper.getAppSettings();
                    // The dialog shows only when protection is on and the stored hash differs from
                    // settings.password. On a first launch nothing is stored, so it appears; after
                    // a successful login the stored hash equals settings.password and later
                    // launches go straight on.
                    if (settings != null &&
                            settings.passwordProtection &&
                            !TextUtils.equals(settings.password, sharedPreferences.getString(PREF_PASS, ""))) {
                        showAccessCodeDialog(settings);
                    } else {
                        openNextActivity();
                    }
                }));
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cancels the pending timer and dismisses dialogs, so nothing routes while the activity is
        // in the background.
        resumeSubscribtion.unsubscribe();
    }

    private void showAccessCodeDialog(Settings settings) {
        EditText pass = new EditText(this);
        pass.setMaxLines(1);
        pass.setSingleLine(true);
        pass.setHint(R.string.password);
        pass.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

        LinearLayout container = new LinearLayout(this);
        container.setOrientation(LinearLayout.VERTICAL);

        EditText email;

        // The username field is added only when the settings define a username; otherwise email
        // stays null and only the password is checked.
        if (!TextUtils.isEmpty(settings.username)) {
            email = new EditText(this);
            email.setMaxLines(1);
            email.setSingleLine(true);
            email.setHint(getString(R.string.username));
            container.addView(email);
        } else {
            email = null;
        }

        container.addView(pass);

        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle(getString(R.string.login))
                .setView(container)
                .setPositiveButton(android.R.string.ok, null)
                .setNegativeButton(android.R.string.cancel, (d, w) -> finish())
                .setNeutralButton(R.string.help, (d, w) -> {
                    String appName = appMetadataHelper.getApplicationName();
                    final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
                    emailIntent.setType("text/html");
                    emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL,
                            new String[]{settings.email});
                    emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,
                            appName + " app login");
                    emailIntent.putExtra(android.content.Intent.EXTRA_TEXT,
                            Html.fromHtml(String.format(MESSAGE_BODY, appName)));

                    startActivity(Intent.createChooser(emailIntent, getString(R.string.send_email)));
                })
                .setOnCancelListener((d) -> finish())
                .create();
        // Closed at pause; the resume's timeout opens it again.
        resumeSubscribtion.add(Subscriptions.create(dialog::dismiss));
        // Asks for the keyboard to be visible as soon as the dialog's window appears.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        // Buttons exist only once the dialog is shown, so focus and the positive-button handler
        // are set up here.
        dialog.setOnShowListener((d) -> {
            if (email != null) {
                email.requestFocus();
            } else {
                pass.requestFocus();
            }
            final InputMethodManager inputMethodManager =
                    (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            dialog.getButton(DialogInterface.BUTTON_POSITIVE)
                    .setOnClickListener(view -> {
                        boolean hasToken = false;
                        String token = null;
                        EditText et = email;
                        if (et != null) {
                            token = (String) Utils.nullSafe(() -> et.getText().toString());
                            hasToken = true;
                        }
                        String password = pass.getText().toString();
                        // The entry is hashed before comparison, so settings.password holds the
                        // hashed form and the same hash is what gets stored.
                        password = Utils.hashPassword(password);
                        boolean result = true;
                        // Example: with a username field shown, a correct username but wrong
                        // password leaves result false and shows the username-and-password failure
                        // toast.
                        if (hasToken) {
                            result &= TextUtils.equals(settings.username, token);
                        }
                        result &= TextUtils.equals(settings.password, password);

                        if (result) {
                            // Saving the matching hash lets postSplashTimeout skip the dialog on
                            // later launches.
                            sharedPreferences.edit()
                                    .putString(PREF_PASS, password)
                                    .apply();

                            dialog.dismiss();
                            inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
                            dialog.dismiss();
                            openNextActivity();
                        } else {
                            Toast.makeText(this, hasToken ? R.string.toast_login_failed_psw_usn
                                    : R.string.toast_login_failed_psw, Toast.LENGTH_LONG).show();
                        }
                    });
        });
        try {
            // A failure to show is printed, and the activity then stays on the splash.
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void openNextActivity() {
        Intent mainActivityIntent;
        // A login screen is inserted only when one is required and no attendee is saved in the
        // preferences; the fragment receives "s_" followed by the app id.
        if (eventbriteRequired
                && EventbriteAttendee.readFromPrefs(sharedPreferences, objectMapper) == null) {
            mainActivityIntent = ModalEventActivity.intent(
                    this,
                    mAppId,
                    null,
                    EventbriteLoginFragment.newInstance("s_" + mAppId),
                    false
            );
        } else {
            // Social apps open MainActivity, others GuideActivity, each carrying the app id.
            if (appMetadataHelper.isSocial()) {
                mainActivityIntent = new Intent(this, MainActivity.class);
            } else {
                mainActivityIntent = new Intent(this, GuideActivity.class);
            }
            BaseAppActivity.putArgs(mainActivityIntent, mAppId, null);
        }
        startActivity(mainActivityIntent);
        // Finishing removes the splash, so back does not return to it.
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the config load if it is still running when the activity goes away.
        configSubscription.unsubscribe();
    }
}
