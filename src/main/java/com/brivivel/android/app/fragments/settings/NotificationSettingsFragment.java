/*
 * Shows push and sound notification toggles that mirror flags kept in the server-side profile
 * settings. Profile updates from the reactive facade set the switches on the main thread, and each
 * toggle sends the new flag through the social provider and then requests a fresh profile from the
 * facade. All these subscriptions are registered to end with the view. The injected fields come
 * from injectMembers, so they must be filled before the view is created.
 */
package com.brivivel.android.app.fragments.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.view.View;

import com.brivivel.android.app.dagger.annotations.ForApplication;
import com.brivivel.android.app.dagger.components.AppStageComponent;
import com.brivivel.android.app.fragments.base.BaseAppFragment;
import com.brivivel.android.app.providers.ReactiveDataFacade;
import com.brivivel.android.app.providers.SocialProvider;
import com.brivivel.android.app.utils.AppStageInjectable;
import com.brivivel.confg1yg6x.R;

import javax.inject.Inject;

import rx.android.schedulers.AndroidSchedulers;

import timber.log.Timber;

public class NotificationSettingsFragment extends BaseAppFragment implements AppStageInjectable {

    /**
     * Keys in profile.settings whose values read as "disable" flags, which is why switch states
     * are always the inverse of the stored value.
     */
    public final static String DISABLE_PUSH = "disable_push";
    public final static String DISABLE_SOUNDS = "disable_sounds";
    /**
     * Local preference holding the sound enabled state directly, not inverted; it changes only
     * after a sound toggle round trip succeeds.
     */
    public final static String SETTINGS_SOUND_ENABLED = "SETTINGS_SOUND_ENABLED";

    @Inject
    SocialProvider socialProvider;

    @Inject ReactiveDataFacade reactiveDataFacade;

    @Inject
    @ForApplication
    SharedPreferences sharedPreferences;

    // Bound by NotificationSettingsFragment$$ViewBinder
    SwitchCompat pushNotificationsSwitch;
    SwitchCompat soundsSwitch;

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_notification_settings;
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Null profiles are dropped, and results move to the main thread because the subscriber
        // touches views.
        addOnDestroyViewSubscription(reactiveDataFacade.getProfileUpdates()
                .filter(profile -> profile != null)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(profile -> {
                    // Boolean.parseBoolean gives false for a missing key or anything other than
                    // "true" (case ignored), so a profile without the flag shows the switch
                    // checked.
                    pushNotificationsSwitch.setChecked(!Boolean.parseBoolean(
                            profile.settings.get(DISABLE_PUSH)));
                    soundsSwitch.setChecked(!Boolean.parseBoolean(
                            profile.settings.get(DISABLE_SOUNDS)));
                })
        );

        // Sends the inverse of the checked state, for example unchecking push sends disable_push
        // as true, then chains updateProfile so the refreshed profile follows the change; errors
        // are only logged.
        pushNotificationsSwitch.setOnCheckedChangeListener((button, isChecked) ->
                addOnDestroyViewSubscription(
                        socialProvider.profileSettings(DISABLE_PUSH, !isChecked)
                                .flatMap(ignored -> reactiveDataFacade.updateProfile())
                                .subscribe(profile -> {
                                }, error -> Timber.e(error, "disable push error"))
                )
        );
        soundsSwitch.setOnCheckedChangeListener((button, isChecked) ->
                addOnDestroyViewSubscription(
                        socialProvider.profileSettings(DISABLE_SOUNDS, !isChecked)
                                .flatMap(ignored -> reactiveDataFacade.updateProfile())
                                .subscribe(profile -> {
                                    // Runs only once both the settings call and the profile
                                    // refresh have emitted, so the local flag tracks the last
                                    // server-accepted choice.
                                    sharedPreferences.edit().putBoolean(SETTINGS_SOUND_ENABLED, isChecked).apply();
                                }, error -> Timber.e(error, "disable push error"))
                )
        );
    }

    @Override
    public String getTitle(final Context context) {
        return context.getString(R.string.notifications_settings);
    }

    @Override
    public boolean startInModalMode() {
        return true;
    }

    @Override
    public void injectMembers(final AppStageComponent appStageComponent) {
        // Asks the Dagger component to fill the @Inject fields of this fragment.
        appStageComponent.inject(this);
    }
}
