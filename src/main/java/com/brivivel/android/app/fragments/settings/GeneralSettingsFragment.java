/*
 * Drives the settings screen for one profile. Once the view exists, profile updates from the data
 * facade set the private-messages switch and choose whether the email row adds an email or edits
 * email and password. Toggling the switch sends the setting to the server and then asks for a
 * fresh profile, which flows back through the same update stream. Logout signs out on the server,
 * collects the current event ids, signs out of every initialized social network and hands the ids
 * to LogoutActivity. The privacy and terms rows load bundled HTML assets and show them in a modal
 * web view. Dependencies must be injected before onViewCreated, and the social manager must be
 * created in onCreate before logout can run.
 */
package com.brivivel.android.app.fragments.settings;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SwitchCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.androidsocialnetworks.lib.SocialNetwork;
import com.androidsocialnetworks.lib.SocialNetworkManager;
import com.brivivel.android.app.activities.LogoutActivity;
import com.brivivel.android.app.activities.ModalActivity;
import com.brivivel.android.app.activities.base.BaseAppActivity;
import com.brivivel.android.app.dagger.annotations.AppId;
import com.brivivel.android.app.dagger.components.AppStageComponent;
import com.brivivel.android.app.fragments.WebViewFragment;
import com.brivivel.android.app.fragments.base.BaseAppFragment;
import com.brivivel.android.app.fragments.profile.AddEmailFragment;
import com.brivivel.android.app.fragments.profile.ChangeEmailFragment;
import com.brivivel.android.app.fragments.profile.ChangePasswordFragment;
import com.brivivel.android.app.providers.ReactiveDataFacade;
import com.brivivel.android.app.providers.SocialProvider;
import com.brivivel.android.app.utils.AppStageInjectable;
import com.brivivel.android.app.utils.Utils;
import com.brivivel.android.app.utils.rx.RxUtils;
import com.brivivel.android.app.utils.rx.SocialManagerUtils;
import com.brivivel.confg1yg6x.R;
import com.hannesdorfmann.fragmentargs.annotation.Arg;
import com.hannesdorfmann.fragmentargs.annotation.FragmentWithArgs;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.inject.Inject;

import okio.BufferedSource;
import okio.Okio;
import okio.Source;

import rx.android.schedulers.AndroidSchedulers;
import rx.internal.util.UtilityFunctions;
import rx.schedulers.Schedulers;
import rx.subscriptions.Subscriptions;

import timber.log.Timber;

@FragmentWithArgs
public class GeneralSettingsFragment extends BaseAppFragment implements AppStageInjectable {

    public static final String SETTINGS_SOUND_ENABLED = "SETTINGS_SOUND_ENABLED";
    /**
     * Profile setting key whose string value is parsed as a boolean, where "true" means messaging
     * is off, so the switch shows the inverse.
     */
    public static final String DISABLE_MESSAGING = "disable_messaging";

    @Inject ReactiveDataFacade dataFacade;
    @Inject SocialProvider socialProvider;
    @Inject @AppId String appId;

    /**
     * Filled from the fragment arguments written by the builder in newInstance, and passed on when
     * editing the profile.
     */
    @Arg
    String profileId;

    /**
     * Set by the view binder once the layout is inflated and cleared again on unbind.
     */
    View logoutView;
    SwitchCompat privateMessagesSwitch;
    TextView changeEmailPasswdView;

    private SocialNetworkManager mSocialNetworkManager;

    public static GeneralSettingsFragment newInstance(String profileId) {
        return new GeneralSettingsFragmentBuilder(profileId).build();
    }

            @Override
    protected int getLayoutResId() {
        return R.layout.fragment_general_settings;
    }

    @Override
    public void injectMembers(AppStageComponent appStageComponent) {
        appStageComponent.inject(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept for the whole fragment lifetime because logout reads the networks that this manager
        // has initialized.
        mSocialNetworkManager = SocialManagerUtils.initializeSocialManager(this);
    }


    @SuppressLint("NewApi")
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Tied to the view lifetime because the callback touches views; null profiles are skipped,
        // and results are moved to the main thread before any widget is changed.
        addOnDestroyViewSubscription(dataFacade.getProfileUpdates()
                .filter(profile -> profile != null)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(profile -> {
                    //noinspection ConstantConditions
                    privateMessagesSwitch.setChecked(
                            !Boolean.parseBoolean(profile.settings.get(DISABLE_MESSAGING)));

                    String email = profile.social.get("brivivel");
                    // An empty or missing email switches the row to the add-email flow; otherwise
                    // it opens the change email/password chooser.
                    if (TextUtils.isEmpty(email)) {
                        changeEmailPasswdView.setText(R.string.add_email);
                        changeEmailPasswdView.setOnClickListener(
                                v -> getBaseActivity().switchContent(new AddEmailFragment()));
                    } else {
                        changeEmailPasswdView.setText(R.string.profile_email_pswd_edit);
                        changeEmailPasswdView.setOnClickListener(v -> onEditEmailPasswd());
                    }
                }));

        // Sends the inverted value, so checked stores false; the following profile refresh pushes
        // the new state through the update stream, and errors are only logged.
        privateMessagesSwitch.setOnCheckedChangeListener((compoundButton, checked) -> {
            addOnDestroyViewSubscription(
                    socialProvider.profileSettings(DISABLE_MESSAGING, !checked)
                            .flatMap(s -> dataFacade.updateProfile())
                            .subscribe(profile -> {}, thr -> Timber.e(thr, "disable messages error")));
        });
    }

    protected void showLogoutConfirmation() {
        AlertDialog confirmation = new AlertDialog.Builder(getActivity())
                .setMessage(R.string.are_you_sure_you_want_to_log_out)
                .setPositiveButton(R.string.log_out, (dialog1, which) -> logout())
                .setNegativeButton(android.R.string.cancel, null)
                .create();
        // Dismisses the dialog when the view is destroyed, so it does not outlive the fragment's
        // view.
        addOnDestroyViewSubscription(Subscriptions.create(confirmation::dismiss));
        confirmation.show();
    }

    private void logout() {
        // Tied to the fragment rather than the view, so logout can finish across view recreation.
        // Only the first event list is taken, or an empty one if the stream completes without a
        // value. The list is then flattened and mapped to event ids. Because onErrorReturn sits
        // after all of these steps, a failure anywhere in them still continues with an empty id
        // list.
        addOnDestroySubscription(socialProvider.logout()
                .flatMap(s -> dataFacade.getEventTuplesListUpdates())
                .firstOrDefault(Collections.<ReactiveDataFacade.EventCardTuple>emptyList())
                .flatMapIterable(UtilityFunctions.identity())
                .map(eventTuple -> eventTuple.first.id)
                .toList()
                .onErrorReturn(throwable -> Collections.<String>emptyList())
                .doOnNext((s) -> {
                    // Runs before the switch to the main thread and signs out of each social
                    // network the manager has initialized.
                    List<SocialNetwork> socialNetworks = mSocialNetworkManager.getInitializedSocialNetworks();
                    for (SocialNetwork socialNetwork : socialNetworks) {
                        socialNetwork.logout();
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(eventsList -> {
                    // Copied because putStringArrayListExtra requires an ArrayList.
                    ArrayList<String> clone = new ArrayList<>(eventsList);
                    Intent intent = new Intent(getActivity(), LogoutActivity.class);
                    // Clear-top plus single-top reuses an existing LogoutActivity and removes the
                    // activities above it.
                    intent.addFlags(
                            Intent.FLAG_ACTIVITY_CLEAR_TOP |
                            Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    BaseAppActivity.putArgs(intent, appId, null);
                    intent.putStringArrayListExtra("eventsList", clone);
                    startActivity(intent);
                }, throwable -> Utils.userError(getActivity(), throwable, getString(R.string.can_not_logout_now),
                        "can not logout")));
    }

    /**
     * Both legal pages share openAssetResource and differ only in the asset name and the title
     * string.
     */
    protected void openPrivacyPolicy() {
        openAssetResource("privacy_policy.html",
                getString(R.string.private_policy));
    }

    protected void openTermsOfServices() {
        openAssetResource("terms.html",
                getString(R.string.terms_of_services));
    }

    protected void openEditProfile() {
        // Reuses the badge settings screen in edit-profile mode for the profile given as argument.
        EventBadgeSettingsFragment fragment =
                EventBadgeSettingsFragment.newInstanceEditProfile(profileId);
        getBaseActivity().switchContent(fragment);
    }

    private void onEditEmailPasswd() {
        new AlertDialog.Builder(getActivity())
                .setItems(new String[] {
                        getString(R.string.change_email),
                        getString(R.string.change_password)
                }, (dialog, which) -> {
                    // The item index follows the array order above: 0 opens change email and 1
                    // opens change password, and any other index does nothing.
                    if (which == 0) {
                        getBaseActivity().switchContent(ChangeEmailFragment.newInstance());
                    } else if (which == 1) {
                        getBaseActivity().switchContent(ChangePasswordFragment.newInstance());
                    }
                })
                .show();
    }

    protected void openNotificationSettings() {
        getBaseActivity().switchContent(new NotificationSettingsFragment());
    }

    @Override
    public String getTitle(Context context) {
        return context.getString(R.string.settings);
    }

    /**
     * Reads the asset as UTF-8 on the io scheduler and builds the web view intent on the main
     * thread. Read failures only reach the error callback and are logged.
     */
    private void openAssetResource(String assetName, String title) {
        RxUtils.async(() -> {
                    try {
                        Source source = Okio.source(getActivity().getAssets().open(assetName));
                        // try-with-resources closes the buffer, which also closes the underlying
                        // asset stream.
                        try (BufferedSource buffer = Okio.buffer(source)) {
                            return buffer.readUtf8();
                        }
                    } catch (IOException e) {
                        // The IOException is wrapped because the lambda cannot throw a checked
                        // exception.
                        throw new RuntimeException(e);
                    }
                }, Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(content ->
                                startActivity(
                                        ModalActivity.intent(getBaseActivity(),
                                                WebViewFragment.newInstance(
                                                        title, content, false))),
                        thr -> Timber.e(thr, "Error opening %s", assetName));
    }

    @Override
    public boolean startInModalMode() {
        // Always true, so the settings screen asks to be started in modal mode.
        return true;
    }
}
