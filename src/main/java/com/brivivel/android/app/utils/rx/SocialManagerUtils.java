/*
 * Turns the social library's callback requests (login, current person, friend check, add friend)
 * into Observables that emit one item and complete, or fail with a SocialNetworkException carrying
 * the library's message. Each request starts on the Android main thread. initializeSocialManager
 * keeps one manager per screen as a tagged child fragment. startSNcheckRoutine chains these
 * wrappers with the data facade: it reads the profile once and, when the network has no entry
 * there, fetches the person, connects it and refreshes the profile.
 */
package com.brivivel.android.app.utils.rx;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;

import com.androidsocialnetworks.lib.SocialNetwork;
import com.androidsocialnetworks.lib.SocialNetworkException;
import com.androidsocialnetworks.lib.SocialNetworkManager;
import com.androidsocialnetworks.lib.SocialPerson;
import com.androidsocialnetworks.lib.listener.OnCheckIsFriendCompleteListener;
import com.androidsocialnetworks.lib.listener.OnLoginCompleteListener;
import com.androidsocialnetworks.lib.listener.OnRequestAddFriendCompleteListener;
import com.androidsocialnetworks.lib.listener.OnRequestSocialPersonCompleteListener;
import com.brivivel.android.app.providers.ReactiveDataFacade;
import com.brivivel.android.app.providers.SocialProvider;
import com.brivivel.android.app.utils.Utils;
import com.brivivel.confg1yg6x.R;
import com.fasterxml.jackson.databind.ObjectMapper;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

import timber.log.Timber;

/**
 * Rx wrappers over the social network SDK and the manager each screen keeps.
 */
public final class SocialManagerUtils {

    /**
     * Key for finding the manager among a fragment's child fragments. With a different tag,
     * existing managers are not found and a second one is added.
     */
    public static final String SOCIAL_NETWORK_TAG = "SocialManagerUtils.SOCIAL_NETWORK_TAG";

    private SocialManagerUtils() {
    }

    /**
     * The fragment's own manager: the one kept in its child fragments, or a new one with every
     * network, added there.
     */
    public static SocialNetworkManager initializeSocialManager(Fragment fragment) {
        FragmentManager fragmentManager = fragment.getChildFragmentManager();
        // Looking the manager up first lets repeated calls, and fragments whose children were
        // restored, reuse the same manager instead of adding another.
        SocialNetworkManager manager = (SocialNetworkManager) fragmentManager.findFragmentByTag(SOCIAL_NETWORK_TAG);
        if (manager == null) {
            // The fragment must be attached, since the keys and the builder both need its activity
            // as context.
            Context context = fragment.getActivity();
            manager = SocialNetworkManager.Builder.from(context)
                    .twitter(context.getString(R.string.twitter_key), context.getString(R.string.twitter_secret))
                    .linkedIn(context.getString(R.string.linkedin_key), context.getString(R.string.linkedin_secret), "r_basicprofile")
                    .facebook()
                    .googlePlus()
                    .build();
            // commit() runs later, so findFragmentByTag does not see the new manager until the
            // transaction executes. A second call before then would build another one.
            fragmentManager.beginTransaction().add(manager, SOCIAL_NETWORK_TAG).commit();
        }
        return manager;
    }

    /** Emits the network id once the user is logged in (at once when already connected). */
    public static Observable<Integer> loginObservable(SocialNetwork socialNetwork) {
        // Observable.create runs this block again for each subscriber, so each subscription starts
        // its own login request.
        return Observable.create((Subscriber<? super Integer> subscriber) -> {
            // A network that is already connected emits its id at once, with no login screen.
            if (socialNetwork.isConnected()) {
                subscriber.onNext(socialNetwork.getID());
                subscriber.onCompleted();
                return;
            }
            socialNetwork.requestLogin(new OnLoginCompleteListener() {
                @Override
                public void onLoginSuccess(int socialNetworkID) {
                    subscriber.onNext(socialNetworkID);
                    subscriber.onCompleted();
                }

                @Override
                public void onError(int socialNetworkID, String requestID, String errorMessage, Object data) {
                    subscriber.onError(new SocialNetworkException(errorMessage));
                }
            });
        }).subscribeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Emits the person currently logged in on the network once, then completes.
     */
    public static Observable<SocialPerson> requestPersonObservable(SocialNetwork socialNetwork) {
        return Observable.create((Subscriber<? super SocialPerson> subscriber) ->
                socialNetwork.requestCurrentPerson(new OnRequestSocialPersonCompleteListener() {
                    @Override
                    public void onRequestSocialPersonSuccess(int socialNetworkID, SocialPerson socialPerson) {
                        subscriber.onNext(socialPerson);
                        subscriber.onCompleted();
                    }

                    @Override
                    public void onError(int socialNetworkID, String requestID, String errorMessage, Object data) {
                        subscriber.onError(new SocialNetworkException(errorMessage));
                    }
                })).subscribeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Emits true or false for whether the user with the given id is a friend on this network.
     */
    public static Observable<Boolean> checkFriendObservable(SocialNetwork socialNetwork, String userId) {
        return Observable.create((Subscriber<? super Boolean> subscriber) ->
                socialNetwork.requestCheckIsFriend(userId, new OnCheckIsFriendCompleteListener() {
                    @Override
                    public void onCheckIsFriendComplete(int socialNetworkID, String userID, boolean isFriend) {
                        subscriber.onNext(isFriend);
                        subscriber.onCompleted();
                    }

                    @Override
                    public void onError(int socialNetworkID, String requestID, String errorMessage, Object data) {
                        subscriber.onError(new SocialNetworkException(errorMessage));
                    }
                })).subscribeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Emits the user id that the add-friend callback reports, then completes.
     */
    public static Observable<String> addFirendObservable(SocialNetwork socialNetwork, String userId) {
        return Observable.create((Subscriber<? super String> subscriber) ->
                socialNetwork.requestAddFriend(userId, new OnRequestAddFriendCompleteListener() {
                    @Override
                    public void onRequestAddFriendComplete(int socialNetworkID, String userID) {
                        subscriber.onNext(userID);
                        subscriber.onCompleted();
                    }

                    @Override
                    public void onError(int socialNetworkID, String requestID, String errorMessage, Object data) {
                        subscriber.onError(new SocialNetworkException(errorMessage));
                    }
                })).subscribeOn(AndroidSchedulers.mainThread());
    }

    /**
     * After a login to a network that the profile does not list yet, links that network's person
     * to the profile and refreshes the profile.
     */
    public static Subscription startSNcheckRoutine(Context context, SocialNetwork socialNetwork,
                                                   ReactiveDataFacade dataFacade,
                                                   SocialProvider socialProvider,
                                                   ObjectMapper objectMapper) {
        // The enum name of this network is the key under which the profile's social map stores it.
        final String snName = Utils.getBrivivelSocialNetworkById(socialNetwork.getID()).name();
        // first() takes a single profile; if the updates stream completes empty, first() errors
        // and the error is logged. When the profile is null or already has a non-empty entry for
        // this network, the filter stops the chain and no request is made. The caller owns the
        // returned Subscription.
        return dataFacade.getProfileUpdates()
                .first()
                .filter(profile -> profile != null && TextUtils.isEmpty(profile.social.get(snName)))
                .flatMap(profile -> requestPersonObservable(socialNetwork))
                .flatMap(person -> Utils.profileConnectAndFill(person, socialNetwork, socialProvider, objectMapper))
                .flatMap(connected -> dataFacade.updateProfile())
                .subscribe(profile -> Timber.d("%s linked to the profile", snName),
                        e -> Timber.e(e, "can not link %s to the profile", snName));
    }
}
