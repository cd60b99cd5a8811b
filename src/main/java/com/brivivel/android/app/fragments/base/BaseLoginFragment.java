/*
 * Runs social sign-in for modal login screens. A network login leads to a request for the current
 * person, whose id goes to the backend login; the social metadata is then saved, and a chain of
 * profile, attendee, badge and event refreshes decides which screen to open next. Subclasses
 * supply the progress display and start the flow through startLogin or loginOrRegister. The
 * SocialNetworkManager is created in onCreate, and its listeners are attached in onCreate and
 * onResume and cleared in onPause, so network callbacks stop reaching the fragment while it is
 * paused. The optional nextEventId argument steers the multi-event route toward one event.
 */
package com.brivivel.android.app.fragments.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;

import com.androidsocialnetworks.lib.SocialNetwork;
import com.androidsocialnetworks.lib.SocialNetworkManager;
import com.androidsocialnetworks.lib.SocialPerson;
import com.androidsocialnetworks.lib.listener.OnLoginCompleteListener;
import com.androidsocialnetworks.lib.listener.OnRequestSocialPersonCompleteListener;
import com.brivivel.android.app.activities.MainActivity;
import com.brivivel.android.app.activities.base.BaseAppActivity;
import com.brivivel.android.app.dagger.annotations.AppId;
import com.brivivel.android.app.fragments.EventCardFragment;
import com.brivivel.android.app.fragments.EventsListFragment;
import com.brivivel.android.app.fragments.LoginFragment;
import com.brivivel.android.app.fragments.TimeLineFragment;
import com.brivivel.android.app.fragments.profile.AddEmailFragment;
import com.brivivel.android.app.fragments.settings.EventBadgeSettingsFragment;
import com.brivivel.android.app.model.ProfileDataBundle;
import com.brivivel.android.app.model.profile.LoginResponse;
import com.brivivel.android.app.providers.ReactiveDataFacade;
import com.brivivel.android.app.providers.SocialProvider;
import com.brivivel.android.app.rpc.JsonRpcException;
import com.brivivel.android.app.utils.AppMetadataHelper;
import com.brivivel.android.app.utils.AppStageInjectable;
import com.brivivel.android.app.utils.FlowUtils;
import com.brivivel.android.app.utils.Utils;
import com.brivivel.android.app.utils.rx.RxUtils;
import com.brivivel.android.app.utils.rx.SocialManagerUtils;
import com.brivivel.confg1yg6x.R;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.hannesdorfmann.fragmentargs.annotation.Arg;

import java.util.List;

import javax.inject.Inject;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.internal.util.UtilityFunctions;
import rx.subscriptions.Subscriptions;

import timber.log.Timber;

public abstract class BaseLoginFragment extends BaseAppFragment implements OnLoginCompleteListener,
                                                                           OnRequestSocialPersonCompleteListener, AppStageInjectable {

    /**
     * Performs the backend login for a social account and stores that account's social metadata,
     * both in onRequestSocialPersonSuccess.
     */
    @Inject
    protected SocialProvider socialProvider;
    @Inject
    ReactiveDataFacade reactiveDataFacade;
    @Inject
    ObjectMapper objectMapper;
    @Inject
    AppMetadataHelper appMetadataHelper;
    @Inject
    FlowUtils flowUtils;

    /**
     * Put into the MainActivity intent together with nextEventId when login ends on an event the
     * user is already checked in to.
     */
    @Inject
    @AppId
    String appId;

    /**
     * Assigned in onCreate; every other method dereferences it without a null check, so they all
     * rely on onCreate having run first.
     */
    private SocialNetworkManager mSocialNetworkManager;

    /**
     * When null, a non-registering multi-event login lands on the events list; when set, routing
     * checks the user's attendance and check-in state for this event.
     */
    @Arg(required = false)
    public String nextEventId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // init social manager
        mSocialNetworkManager = SocialManagerUtils.initializeSocialManager(this);

        // Registering this fragment on each initialized network routes its login, person-request
        // and error callbacks into the methods below.
        List<SocialNetwork> socialNetworksList = mSocialNetworkManager.getInitializedSocialNetworks();
        for (SocialNetwork socialNetwork : socialNetworksList) {
            socialNetwork.setOnLoginCompleteListener(this);
            socialNetwork.setOnRequestCurrentPersonCompleteListener(this);
        }
    }

    /**
     * Subscribes to a subclass-built login or registration request; the emitted boolean is passed
     * to loginedAction as isRegister, paired with an empty SocialPerson rather than one fetched
     * from a network. The email is used only to prefill LoginFragment when the address is already
     * taken.
     */
    protected void loginOrRegister(Observable<Boolean> loginOrRegisterRequest, final String email) {
        addOnDestroySubscription(loginOrRegisterRequest
                                         .observeOn(AndroidSchedulers.mainThread())
                                         .subscribe(success -> loginedAction(success, new SocialPerson()), throwable -> {
                                             hideProgress();
                                             // This matches the exact server message text; any
                                             // other wording, or any non-RPC error, falls through
                                             // to the generic error path.
                                             if (throwable instanceof JsonRpcException &&
                                                 "Email is already used".equals(((JsonRpcException) throwable).mRpcError.message)) {
                                                 AlertDialog dialog = new AlertDialog.Builder(getActivity())
                                                         .setMessage(R.string.this_email_is_already_used_error)
                                                         .setPositiveButton(R.string.log_in, (dialog1, which) ->
                                                                 getBaseActivity().switchContent(LoginFragment.newInstance(email)))
                                                         .setNegativeButton(android.R.string.cancel, null)
                                                         .create();
                                                 // Ties the dialog to the view lifecycle so it is
                                                 // dismissed when the view is destroyed instead of
                                                 // outliving it.
                                                 addOnDestroyViewSubscription(Subscriptions.create(dialog::dismiss));
                                                 dialog.show();
                                             } else {
                                                 Utils.userError(getBaseActivity(), throwable,
                                                                 getString(R.string.unknown_error), "Problem while signin/signup");
                                             }
                                         }));
    }

    /**
     * Refreshes the user's data, picks the next screen from profile, app mode, isRegister and
     * nextEventId, then replaces this login screen with it. personToSend seeds any
     * profile-completion screen through ProfileDataBundle.
     */
    protected void loginedAction(Boolean isRegister, SocialPerson personToSend) {
        Timber.d("loginedAction");
        // concat runs the four updates one after another, and last waits for the final emission. A
        // failure, including last on an empty stream, is logged and turned into null, so routing
        // still proceeds with the first profile that getProfileUpdates emits.
        addOnDestroyViewSubscription(Observable.concat(
                reactiveDataFacade.updateProfile(),
                reactiveDataFacade.updateMyAttendee(),
                reactiveDataFacade.updateMyBadges(),
                reactiveDataFacade.updateEventTuplesList())
                                             .last()
                                             .doOnError(throwable -> Timber.e(throwable, "data update failed"))
                                             .onErrorReturn(throwable -> null)
                                             .flatMap(v -> reactiveDataFacade.getProfileUpdates()
                                                     .first())
                                             .flatMap(profile -> {
                                                 // Single-event apps route to the timeline or profile
                                                 // completion; other apps route to the event list,
                                                 // badge settings or an event card.
                                                 final boolean single = appMetadataHelper.isSingle();
                                                 // A missing or empty "brivivel" social entry always
                                                 // routes to AddEmailFragment. This check runs before
                                                 // the single/multi split, so collecting an email
                                                 // wins over every other route.
                                                 if (TextUtils.isEmpty(profile.social.get("brivivel"))) {
                                                     return Observable.just(new AddEmailFragment());
                                                 } else if (single) {
                                                     // Refreshes the attendee again: a non-null attendee
                                                     // opens the timeline, while a null one lets
                                                     // flowUtils choose between login and profile
                                                     // completion using the social person's data.
                                                     return reactiveDataFacade.updateMyAttendee()
                                                             .flatMap(attendee -> attendee != null ?
                                                                     Observable.just(TimeLineFragment.newInstance()) :
                                                                     flowUtils.loginOrCompleteProfileFragment(ProfileDataBundle.fromSocialPerson(personToSend)));
                                                 } else {
                                                     // A fresh registration in a multi-event app always
                                                     // goes to profile completion, carrying nextEventId
                                                     // along whether or not it is null.
                                                     if (isRegister) {
                                                         return Observable.just(EventBadgeSettingsFragment.newInstanceCompleteProfileME(
                                                                 ProfileDataBundle.fromSocialPerson(personToSend), nextEventId));
                                                     } else if (nextEventId == null) {
                                                         return Observable.just(EventsListFragment.newInstance());
                                                     } else {
                                                         // Scans the first emitted event list for the target
                                                         // event. For example, with nextEventId "e1", a tuple
                                                         // for "e1" that is attended and whose attendee is
                                                         // checked in yields true; no match, or an empty
                                                         // list, yields false and the event card is opened.
                                                         return reactiveDataFacade.updateEventTuplesList()
                                                                 .first()
                                                                 .flatMapIterable(UtilityFunctions.identity())
                                                                 .exists(tuple -> tuple.first.id.equals(nextEventId)
                                                                             && tuple.first.attended
                                                                             && tuple.first.attendee.checkedIn)
                                                                 .map(selected -> {
                                                                     if (selected) {
                                                                         // A checked-in user goes straight into MainActivity
                                                                         // for that event; the events list is still returned
                                                                         // so this screen's own routing completes normally.
                                                                         final Intent toMainActivityIntent = new Intent(getActivity(), MainActivity.class);
                                                                         BaseAppActivity.putArgs(toMainActivityIntent, appId, nextEventId);
                                                                         startActivity(toMainActivityIntent);
                                                                         return (EventsListFragment.newInstance());
                                                                     } else {
                                                                         return EventCardFragment.newInstance(nextEventId);
                                                                     }
                                                                 });
                                                     }
                                                 }

                                             })
                                             .observeOn(AndroidSchedulers.mainThread())
                                             .doOnNext(f -> hideProgress())
                                             .subscribe(bottomFragment -> {
                                                 // Badge settings and the email screen are shown over
                                                 // a base screen: the events list or timeline is
                                                 // switched in first with the extra true argument,
                                                 // then the target is switched in with the plain
                                                 // call.
                                                 if (bottomFragment instanceof EventBadgeSettingsFragment
                                                     || bottomFragment instanceof AddEmailFragment) {
                                                     if (!appMetadataHelper.isSingle()) {
                                                         getBaseActivity().switchContent(EventsListFragment.newInstance(), true);
                                                     } else {
                                                         getBaseActivity().switchContent(TimeLineFragment.newInstance(), true);
                                                     }
                                                     getBaseActivity().switchContent(bottomFragment);
                                                 } else if (!appMetadataHelper.isSingle() && bottomFragment instanceof EventCardFragment) {
                                                     getBaseActivity().switchContent(EventsListFragment.newInstance(), true);
                                                     getBaseActivity().switchContent(bottomFragment);
                                                 } else {
                                                     // Every other screen, such as the timeline, events
                                                     // list or a flowUtils result, is switched in
                                                     // directly with the extra true argument.
                                                     getBaseActivity().switchContent(bottomFragment, true);
                                                 }
                                                 // Reports success to the hosting activity before
                                                 // this login fragment closes itself.
                                                 getBaseActivity().setResult(Activity.RESULT_OK);
                                                 closeFragment();
                                             }, throwable -> {
                                                 // Routing failures end the progress display and show
                                                 // a generic error instead of leaving the spinner
                                                 // running.
                                                 hideProgress();
                                                 Utils.userError(getActivity(), throwable,
                                                                 getString(R.string.unknown_error), "Problem while routing after login");
                                             })
        );
    }

    /**
     * Called by a network after login, and directly by startLogin when the network is already
     * connected. Any pending person request is cancelled before a new one is issued, so a single
     * request is left in flight.
     */
    @Override
    public void onLoginSuccess(int networkId) {
        Timber.d("onLoginSuccess: " + networkId);
        mSocialNetworkManager.getSocialNetwork(networkId).cancelGetCurrentSocialPersonRequest();
        mSocialNetworkManager.getSocialNetwork(networkId).requestCurrentPerson();
    }

    /**
     * Network failures end the progress display first; handleError then decides whether to alert.
     */
    @Override
    public void onError(int networkId, String requestID, String errorMessage, Object data) {
        hideProgress();
        handleError(networkId, errorMessage, data);
    }

    @Override
    public void onRequestSocialPersonSuccess(int networkId, SocialPerson socialPerson) {
        Timber.d("onRequestSocialPersonSuccess: " + socialPerson.name);

        // The Brivivel login response is handed on only after the social metadata has been saved.
        // Its action decides whether loginedAction treats this as a registration.
        addOnDestroySubscription(Observable.defer(() -> {
            // The network id is mapped to the backend's network identifier, and the social
            // person's id is sent as the account key.
            return socialProvider.login(Utils.getBrivivelSocialNetworkById(networkId), socialPerson.id)
                    .flatMap(response -> RxUtils.saveSocialMetadata(socialPerson, networkId, socialProvider, objectMapper)
                            .map(saved -> response));
        })
                                             .observeOn(AndroidSchedulers.mainThread())
                                             .doOnError(throwable -> Timber.e(throwable, "ERROR"))
                                             .retry(3L)
                                             .first()
                                             .subscribe(response -> {
                                                        // Only a response whose action is register makes
                                                        // loginedAction treat this sign-in as a
                                                        // registration.
                                                        loginedAction(
                                                                response.action == LoginResponse.Action.register,
                                                                socialPerson);
                                                    },
                                                    throwable -> {
                                                        // Reached only after every retry has failed.
                                                        hideProgress();
                                                        Utils.userError(
                                                                getActivity(),
                                                                throwable,
                                                                getString(R.string.can_not_request_social_data),
                                                                "request social person error");
                                                    }
                                             ));
    }

    /**
     * Protected so subclasses can replace the alert behaviour. A detached fragment shows nothing;
     * a data value of "canceled" suppresses the alert, while null data still shows one.
     */
    protected void handleError(int networkId, String errorMessage, Object data) {
        Timber.d("handleError: " + networkId + " with message: " + errorMessage);

        final FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }

        // a cancelled login shows no alert
        if (data == null || !data.equals("canceled")) {
            // String concatenation turns a null message into the text "null" instead of throwing.
            Utils.showAlert(activity, "" + errorMessage);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // onPause clears these listeners, so they are attached again each time the fragment
        // resumes.
        List<SocialNetwork> socialNetworksList = mSocialNetworkManager.getInitializedSocialNetworks();
        for (SocialNetwork socialNetwork : socialNetworksList) {
            socialNetwork.setOnLoginCompleteListener(this);
            socialNetwork.setOnRequestCurrentPersonCompleteListener(this);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The initialization listener is cleared along with the per-network listeners while the
        // fragment is paused.
        mSocialNetworkManager.setOnInitializationCompleteListener(null);
        List<SocialNetwork> socialNetworksList = mSocialNetworkManager.getInitializedSocialNetworks();
        for (SocialNetwork socialNetwork : socialNetworksList) {
            socialNetwork.setOnLoginCompleteListener(null);
            socialNetwork.setOnRequestCurrentPersonCompleteListener(null);
        }
    }

    /**
     * Login screens report that they open in modal mode.
     */
    @Override public boolean startInModalMode() {
        return true;
    }

    /**
     * Called by startLogin just before a login or person request begins.
     */
    protected abstract void showProgress();

    /**
     * Called on every failure path and just before a successful route is applied, so subclasses
     * must make it safe to call when no progress is shown.
     */
    protected abstract void hideProgress();

    /**
     * Entry point for a social login button. Without connectivity it shows an alert and never
     * starts progress; otherwise it shows progress and either starts a fresh login or, for an
     * already connected network, skips straight to the person request.
     */
    protected void startLogin(int networkId) {
        if (!Utils.isNetworkAvailable(getActivity())) {
            Utils.showAlert(getActivity(), getString(R.string.alert), getString(R.string.no_internet_connection));
        } else {
            showProgress();

            if (!mSocialNetworkManager.getSocialNetwork(networkId).isConnected()) {
                // Any earlier login request still pending is cancelled before a new one is issued.
                mSocialNetworkManager.getSocialNetwork(networkId).cancelLoginRequest();
                mSocialNetworkManager.getSocialNetwork(networkId).requestLogin();
            } else {
                // if user has already authorized - we will directly request SocialPerson object
                onLoginSuccess(networkId);
            }
        }
    }
}
