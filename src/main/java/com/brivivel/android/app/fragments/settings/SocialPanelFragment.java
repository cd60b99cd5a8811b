/*
 * Shows one connect/disconnect switch for each enabled social network, and links or unlinks those
 * networks on the user's profile. While the view exists, the profile and social-settings streams
 * are combined. Each emission decides which switches are shown, marks them connected or not, picks
 * a label from stored metadata and sets a click handler. Clicking an unlinked switch starts a
 * login in the social SDK; the person it returns is sent to the server, and then the profile is
 * refreshed. Clicking a linked switch asks for confirmation, then disconnects on the server, logs
 * the SDK session out and refreshes the profile.
 */
package com.brivivel.android.app.fragments.settings;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.androidsocialnetworks.lib.SocialNetworkManager;
import com.androidsocialnetworks.lib.SocialPerson;
import com.androidsocialnetworks.lib.listener.OnLoginCompleteListener;
import com.androidsocialnetworks.lib.listener.OnRequestSocialPersonCompleteListener;
import com.brivivel.android.app.activities.base.BaseAppActivity;
import com.brivivel.android.app.fragments.base.BaseAppFragment;
import com.brivivel.android.app.model.SocialNetwork;
import com.brivivel.android.app.model.exceptions.ExplainedException;
import com.brivivel.android.app.model.profile.Profile;
import com.brivivel.android.app.model.requestademo.SocialSettings;
import com.brivivel.android.app.providers.ReactiveDataFacade;
import com.brivivel.android.app.providers.SocialProvider;
import com.brivivel.android.app.rpc.JsonRpcException;
import com.brivivel.android.app.utils.Utils;
import com.brivivel.android.app.utils.rx.RxUtils;
import com.brivivel.android.app.utils.rx.SocialManagerUtils;
import com.brivivel.android.app.widget.SocialConnectSwitch;
import com.brivivel.confg1yg6x.R;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;

import timber.log.Timber;

public class SocialPanelFragment extends BaseAppFragment
        implements SocialNetworkManager.OnInitializationCompleteListener,
            OnLoginCompleteListener, OnRequestSocialPersonCompleteListener {


    /**
     * Set by the view binder in onCreateView. It is made INVISIBLE while progress is shown, so the
     * panel keeps its space.
     */
    ViewGroup buttonsLayout;
    /**
     * Four switches in binder order, indexed in parallel with the login flags built in
     * onViewCreated.
     */
    List<SocialConnectSwitch> socialSwitches;

    @Inject
    SocialProvider socialProvider;
    @Inject
    ReactiveDataFacade dataFacade;
    @Inject
    ObjectMapper objectMapper;

    /**
     * Created in onCreate. The click handler and every SDK callback share it to look up network
     * instances by id or by enum.
     */
    private SocialNetworkManager mSocialNetworkManager;

    public static SocialPanelFragment newInstance() {
        return new SocialPanelFragment();
    }


    @Override
    public void onAttach(Activity activity) {
        // Injection needs the host activity to be a BaseAppActivity, otherwise the cast throws. It
        // runs before onCreate, so the injected providers are ready for the later lifecycle steps.
        super.onAttach(activity);
        ((BaseAppActivity) getActivity()).getAppStageComponent().inject(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSocialNetworkManager = SocialManagerUtils.initializeSocialManager(this);
        // The networks may already be initialized when the manager is returned, and registering
        // the listeners at once covers that case. Any exception is taken to mean initialization is
        // still pending, and the completion listener set below then does the same registration.
        try {    // init instantly if possible
            onSocialNetworkManagerInitialized();
        } catch (Exception e) {
            // wait for callback
        }
        // It is set after the direct attempt, so the init callback can run twice. That callback
        // only sets listeners to this fragment, so repeating it just overwrites them with the same
        // values.
        mSocialNetworkManager.setOnInitializationCompleteListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.fragment_social_panel, container, false);
        // Must run before onViewCreated reads buttonsLayout and socialSwitches.
        ButterKnife.bind(this, v);
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Hides the buttons until the first combined emission arrives.
        setProgress(true);

        // combineLatest emits only after both sources have emitted once, and then again on any
        // later change from either. Pairs with a null profile are dropped. The subscription lasts
        // as long as the view.
        addOnDestroyViewSubscription(
                Observable.combineLatest(
                        dataFacade.getProfileUpdates(),
                        dataFacade.getSocialSettings(),
                        Pair::new
                )
                        .observeOn(AndroidSchedulers.mainThread())
                        .filter(pair -> pair.first != null)
                        .subscribe(pair -> {
                            setProgress(false);

                            final Profile profile = pair.first;
                            final SocialSettings socialSettings = pair.second;
                            // The order must match the switch order from the binder: index 0
                            // twitter, 1 facebook, 2 google, 3 linked-in.
                            final boolean[] socialNetworks = {
                                    socialSettings.twitterLogin,
                                    socialSettings.facebookLogin,
                                    socialSettings.googleLogin,
                                    socialSettings.linkedinLogin,
                            };
                            final Map<String, String> social = profile.social;

                            // If it stays false, the parent of the whole fragment view is hidden
                            // after the loop.
                            boolean hasVisible = false;
                            // The loop is bounded by the switch count, so the flag array needs at
                            // least that many entries.
                            for (int i = 0; i < socialSwitches.size(); i++) {
                                if (socialNetworks[i]) {
                                    hasVisible = true;
                                    socialSwitches.get(i).setVisibility(View.VISIBLE);

                                    // switches follow the enum order, skipping its first entry
                                    final SocialNetwork socialNetwork = SocialNetwork.values()[i + 1];
                                    // Example: the google switch at i = 2 is paired with
                                    // SocialNetwork.values()[3]. That constant's name is the key
                                    // looked up in profile.social and in the metadata setting.
                                    final SocialConnectSwitch socialSwitch = socialSwitches.get(i);
                                    final String socialName = socialNetwork.name();

                                    // A non-empty value means this network is already linked to
                                    // the profile. It is also passed to the click handler, which
                                    // uses it to choose connect or disconnect.
                                    final String brivivelSn = social.get(socialName);
                                    if (socialName.equals(SocialNetwork.brivivel.name())) {
                                        // brivivel itself gets no switch action
                                    } else {
                                        socialSwitch.setActivated(false);

                                        // The label is resolved in this order: nickname from the
                                        // metadata, then name from the metadata, then
                                        // Utils.getSocialNetworkName when both are empty.
                                        String name = null;
                                        if (!TextUtils.isEmpty(brivivelSn)) {
                                            socialSwitch.setConnected(true);
                                            try {

                                                // The metadata is a JSON object stored as a string
                                                // under "<enum name>_metadata". A missing or
                                                // malformed value ends in the catch, and the label
                                                // falls back below.
                                                final String json = profile.settings.get(socialName + "_metadata");
                                                final Map<String, String> metaMap = objectMapper.readValue(json,
                                                        objectMapper.getTypeFactory().constructMapType(HashMap.class, String.class, String.class));
                                                name = metaMap.get("nickname");
                                                if (TextUtils.isEmpty(name)) {
                                                    name = metaMap.get("name");
                                                }
                                            } catch (final Exception e) {
                                                Timber.e(e, "Error while parsing social values");
                                            }
                                        } else {
                                            socialSwitch.setConnected(false);
                                        }
                                        if (TextUtils.isEmpty(name)) {
                                            name = Utils.getSocialNetworkName(socialName);
                                        }

                                        // A final copy is needed for the lambda. The listener is
                                        // replaced on each emission, so a click always uses the
                                        // latest linked id and label.
                                        final String finalName = name;
                                        socialSwitch.setOnClickListener(v ->
                                                socialButtonAction(socialNetwork, brivivelSn, finalName));
                                    }
                                } else {
                                    // Disabled networks are removed from the layout entirely, not
                                    // just hidden.
                                    socialSwitches.get(i).setVisibility(View.GONE);
                                }
                            }

                            ((ViewGroup) getView()
                                    .getParent())
                                    .setVisibility(hasVisible ? View.VISIBLE : View.GONE);
                        })
        );
    }

    private void setProgress(boolean progress) {
        // INVISIBLE rather than GONE keeps the layout's size while loading.
        buttonsLayout.setVisibility(progress ? View.INVISIBLE : View.VISIBLE);
    }

    /**
     * An empty brivivelSn means not linked, so the code connects; otherwise it offers a
     * disconnect. When connecting, an SDK session that is already open skips login and requests
     * the current person directly. Results arrive in the callbacks below.
     */
    private void socialButtonAction(SocialNetwork socialNetwork, final String brivivelSn, String name) {
        // Maps the app enum to the SDK network instance held by the shared manager.
        final com.androidsocialnetworks.lib.SocialNetwork sn = Utils.getSocialNetworkByBrivivelSn(mSocialNetworkManager, socialNetwork);
        if (TextUtils.isEmpty(brivivelSn)) {
            if (socialNetwork != SocialNetwork.brivivel) {
                //not connected. do connect.
                if (!sn.isConnected()) {
                    // Cancelling first means repeated taps leave only the latest request pending.
                    sn.cancelLoginRequest();
                    sn.requestLogin();
                } else {
                    sn.cancelGetCurrentSocialPersonRequest();
                    sn.requestCurrentPerson();
                }
            }
        } else {
            // handle disconnect
            if (socialNetwork != SocialNetwork.brivivel) {
                // The dialog message is the label resolved in onViewCreated. Only the positive
                // button starts a disconnect.
                new AlertDialog.Builder(getActivity())
                        .setMessage(name)
                        .setNegativeButton(android.R.string.cancel,
                                (dialog, which) -> dialog.dismiss()
                        )
                        .setPositiveButton(getString(R.string.disconnect),
                                (dialog, which) -> {    // disconnect
                                    // Order: server disconnect, error mapping, SDK logout, profile
                                    // refresh, then a toast on the main thread. Progress is
                                    // cleared when the chain ends either way. Example: a
                                    // JsonRpcException whose message contains "Permission" becomes
                                    // an ExplainedException about the last social network; other
                                    // errors pass through unchanged.
                                    addOnDestroyViewSubscription(
                                            socialProvider.profileDisconnect(socialNetwork, brivivelSn)
                                                    .lift(RxUtils.mapError(e ->
                                                                    e instanceof JsonRpcException
                                                                            && ((JsonRpcException) e).mRpcError.message.contains("Permission")
                                                                            ? new ExplainedException("Can not disconnect last Social Network.", e) : e
                                                    ))
                                                    .doOnNext(ignored -> {
                                                        // When no SDK instance was found, logout is skipped
                                                        // but the profile refresh still runs.
                                                        if (sn != null) {
                                                            sn.logout();
                                                        }
                                                    })
                                                    .flatMap(ignored -> this.dataFacade.updateProfile())
                                                    .observeOn(AndroidSchedulers.mainThread())
                                                    .finallyDo(() -> setProgress(false))
                                                    .subscribe(profile ->
                                                            Toast.makeText(getActivity(), getString(R.string.profile_updated), Toast.LENGTH_SHORT).show(),
                                                    e -> Utils.userError(getActivity(), e, getString(R.string.can_not_login), "SN connect/disconnect error")
                                            )
                                    );
                                }
                        )
                        .show();
            }
        }
    }

    @Override
    public void onSocialNetworkManagerInitialized() {
        // Routes login and person-request results from each initialized network to this fragment's
        // callbacks.
        for (com.androidsocialnetworks.lib.SocialNetwork socialNetwork : mSocialNetworkManager.getInitializedSocialNetworks()) {
            // set up login callback receiver
            socialNetwork.setOnLoginCompleteListener(this);
            // set up request person info receiver
            socialNetwork.setOnRequestCurrentPersonCompleteListener(this);
        }
    }

    @Override
    public void onLoginSuccess(int networkId) {
        // Follows a successful login with a person request. Any earlier request is cancelled
        // first, so only one stays pending.
        mSocialNetworkManager.getSocialNetwork(networkId).cancelGetCurrentSocialPersonRequest();
        mSocialNetworkManager.getSocialNetwork(networkId).requestCurrentPerson();
    }

    @Override
    public void onError(int networkId, String requestID, String errorMessage, Object data) {
        // Does nothing when the manager has not been created.
        if (mSocialNetworkManager == null) return;
        // Any error logs the SDK session out and shows the buttons again.
        mSocialNetworkManager.getSocialNetwork(networkId).logout();
        setProgress(false);
        // No alert is shown when the message is empty or contains "cancel" in any letter case.
        if (!TextUtils.isEmpty(errorMessage)
                && !errorMessage.toLowerCase().contains("cancel")
            ) {
            Utils.showAlert(getActivity(), getString(R.string.can_not_login), "SN connect/disconnect error");
        }
    }

    @Override
    public void onRequestSocialPersonSuccess(int networkId, SocialPerson socialPerson) {
        // The SDK session is closed as soon as the person arrives. The connect step below still
        // gets the network instance from the manager by id.
        mSocialNetworkManager.getSocialNetwork(networkId).logout();
        // Sends the person to the server through Utils.profileConnectAndFill. Errors pass through
        // RxUtils.explainRpcErrors with the "linked to another account" texts, and the session is
        // logged out again on error. Then the profile is refreshed and a toast is shown on the
        // main thread.
        addOnDestroyViewSubscription(
                Observable.just(socialPerson)
                        .flatMap(person ->
                                        Utils.profileConnectAndFill(
                                                person,
                                                mSocialNetworkManager.getSocialNetwork(networkId),
                                                socialProvider, objectMapper)
                        )
                        .lift(
                                RxUtils.explainRpcErrors(
                                        "Social network is linked to another account",
                                        "This Social Network is linked to another account"
                                )
                        )
                        .doOnError(
                                e -> mSocialNetworkManager.getSocialNetwork(networkId).logout()
                        )
                        .flatMap(ignored ->
                                        dataFacade.updateProfile()
                        )
                        .observeOn(AndroidSchedulers.mainThread())
                        .finallyDo(
                                () -> setProgress(false)
                        )
                        .subscribe(
                        profile -> Toast.makeText(getActivity(), R.string.profile_updated, Toast.LENGTH_SHORT).show(),
                            e -> Utils.userError(getActivity(), e, getString(R.string.can_not_login), "SN connect/disconnect error")
                )
        );
    }

}
