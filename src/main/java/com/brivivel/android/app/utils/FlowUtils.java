/*
 * Gates user actions behind a logged-in, unbanned profile and picks the screen that leads a user
 * to sign up or complete their profile. loginedAction zips the first attendee, the first profile
 * and the fragment chosen by loginOrCompleteProfileFragment. On the main thread it then runs the
 * caller's action, shows the banned dialog, or offers the chosen fragment through
 * showCreateProfileFragment. The fragment is chosen from the profile state and then from either
 * the application config (when isSingle) or the user's badge. The preferences and mapper serve
 * only to read a stored Eventbrite attendee.
 */
package com.brivivel.android.app.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Pair;

import com.brivivel.android.app.activities.base.BaseAppActivity;
import com.brivivel.android.app.dagger.annotations.EventId;
import com.brivivel.android.app.dagger.annotations.ForApplication;
import com.brivivel.android.app.dagger.annotations.IsSingle;
import com.brivivel.android.app.fragments.base.BaseAppFragment;
import com.brivivel.android.app.fragments.eventbrite.EventbriteLoginFragment;
import com.brivivel.android.app.fragments.profile.AddEmailFragment;
import com.brivivel.android.app.fragments.profile.SignupFragmentBuilder;
import com.brivivel.android.app.fragments.settings.EventBadgeSettingsFragment;
import com.brivivel.android.app.model.ProfileDataBundle;
import com.brivivel.android.app.model.attendee.Attendee;
import com.brivivel.android.app.model.eventbrite.EventbriteAttendee;
import com.brivivel.android.app.providers.HoustonProvider;
import com.brivivel.android.app.providers.ReactiveDataFacade;
import com.brivivel.confg1yg6x.R;
import com.fasterxml.jackson.databind.ObjectMapper;

import javax.inject.Inject;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Action1;

public class FlowUtils {
    private final ReactiveDataFacade mReactiveDataFacade;
    private final HoustonProvider mHoustonProvider;
    private final boolean isSingle;
    private final String eventId;
    private final SharedPreferences mSharedPreferences;
    private final ObjectMapper mMapper;

    /**
     * Built by dependency injection. eventId may be null and is only passed to
     * EventbriteLoginFragment.newInstance.
     */
    @Inject
    public FlowUtils(ReactiveDataFacade reactiveDataFacade,
                     HoustonProvider houstonProvider,
                     @IsSingle boolean isSingle,
                     @Nullable
                     @EventId String eventId,
                     @ForApplication SharedPreferences sharedPreferences,
                     ObjectMapper mapper) {
        mReactiveDataFacade = reactiveDataFacade;
        mHoustonProvider = houstonProvider;
        this.isSingle = isSingle;
        this.eventId = eventId;
        this.mSharedPreferences = sharedPreferences;
        this.mMapper = mapper;
    }

    /**
     * Adapter for callers that don't need the attendee; the action runs under the same conditions
     * as in the Action1 variant.
     */
    public Subscription loginedAction(Action0 call, BaseAppActivity baseActivity) {
        return loginedAction(myAttendee -> call.call(), baseActivity);
    }

    /**
     * Combines the attendee, the profile and the suggested screen. The user counts as logged in
     * only with an attendee and a non-empty "brivivel" social entry.
     */
    public Subscription loginedAction(Action1<Attendee> call, BaseAppActivity baseActivity) {
        // zip emits once, after each of the three sources has given its first item. The fragment
        // is computed even when the user turns out to be logged in, and is then discarded. The
        // returned Subscription lets the caller cancel the pending flow.
        return Observable.zip(mReactiveDataFacade.getMyAttendeeUpdates().first(),
                mReactiveDataFacade.getProfileUpdates().first(),
                loginOrCompleteProfileFragment(),
                (attendee, profile, fragment) -> {
                    // Example: an attendee plus a profile whose social map holds a non-empty
                    // "brivivel" string gives (attendee, null). An empty or absent entry gives
                    // (null, fragment).
                    if (attendee != null && !TextUtils.isEmpty(profile.social.get("brivivel"))) {
                        return Pair.create(attendee, (BaseAppFragment) null);
                    } else {
                        return Pair.create((Attendee) null, fragment);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(pair -> {
                    final Attendee attendee = pair.first;
                    // Only a logged-in attendee can be banned here; with a null attendee the flow
                    // falls to the last branch and offers the fragment.
                    final boolean isBanned = attendee != null && attendee.isBanned();
                    final BaseAppFragment fragment = pair.second;
                    if (!isBanned && fragment == null && attendee != null) {
                        call.call(attendee);
                    } else if (isBanned) {
                        showBannedDialog(baseActivity);
                    } else {
                        showCreateProfileFragment(fragment, baseActivity);
                    }
                }, e -> Utils.userError(baseActivity, e, "Error", "login flow error"));
    }

    /**
     * OK replaces the activity content with the given fragment. Cancel only closes the dialog, so
     * the caller's pending action is dropped.
     */
    public static void showCreateProfileFragment(BaseAppFragment fragment, BaseAppActivity baseAppActivity) {
        new AlertDialog.Builder(baseAppActivity)
                .setTitle(R.string.create_profile_or_login)
                .setMessage(R.string.create_profile_info_message)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> baseAppActivity.switchContent(fragment))
                .setNegativeButton(android.R.string.cancel, (dialog, which) -> dialog.dismiss())
                .create()
                .show();
    }

    /**
     * Informational only: the single button dismisses the dialog and nothing else happens.
     */
    public static void showBannedDialog(Context context) {
        new AlertDialog.Builder(context)
                .setTitle(R.string.profile_restricted)
                .setMessage(R.string.profile_restricted_info_message)
                .setNeutralButton(android.R.string.ok, (dialog, which) -> dialog.dismiss())
                .create()
                .show();
    }

    /**
     * Same as passing no ProfileDataBundle, so complete-profile screens open without prefilled
     * data.
     */
    public Observable<? extends BaseAppFragment> loginOrCompleteProfileFragment() {
        return loginOrCompleteProfileFragment(null);
    }

    /**
     * Picks the next screen from the profile. No profile gives signup, a missing "brivivel" entry
     * gives AddEmailFragment, and otherwise the choice depends on isSingle.
     */
    public Observable<? extends BaseAppFragment> loginOrCompleteProfileFragment(final ProfileDataBundle profileDataBundle) {
        // Reads only the current profile through first(), so each subscription yields one fragment
        // rather than a stream of them.
        return mReactiveDataFacade.getProfileUpdates().first().flatMap(profile -> {
            Observable<? extends BaseAppFragment> fragmentObservable;
            if (profile == null) {
                fragmentObservable = Observable.just(new SignupFragmentBuilder().build());
            } else {
                if (TextUtils.isEmpty(profile.social.get("brivivel"))) {
                    fragmentObservable = Observable.just(new AddEmailFragment());
                } else {
                    if (isSingle) {
                        // Single-event path. When Eventbrite is enabled, the Eventbrite attendee
                        // stored in preferences decides the screen.
                        fragmentObservable = mHoustonProvider.getApplicationConfig().first().map(conf -> {
                            if (conf.data.hasEventbrite()) {
                                BaseAppFragment fragment;
                                // Reads what an earlier Eventbrite login saved to
                                // SharedPreferences; null means nothing is stored. A stored
                                // attendee with an order id or a barcode opens badge settings
                                // prefilled from it. Otherwise the Eventbrite login opens for
                                // eventId.
                                final EventbriteAttendee eventbriteAttendee = EventbriteAttendee.readFromPrefs(mSharedPreferences, mMapper);
                                if (eventbriteAttendee != null && (eventbriteAttendee.orderId != null || eventbriteAttendee.barcode != null)) {
                                    fragment = EventBadgeSettingsFragment.newInstanceCompleteProfileSE(ProfileDataBundle.fromEventbriteAttendee(eventbriteAttendee), eventbriteAttendee);
                                } else {
                                    fragment = EventbriteLoginFragment.newInstance(eventId);
                                }
                                return fragment;
                            } else {
                                // Without Eventbrite, the caller's bundle, or null, is passed
                                // through. Both branches call newInstanceCompleteProfileSE with a
                                // null Eventbrite attendee.
                                return profileDataBundle != null ? EventBadgeSettingsFragment.newInstanceCompleteProfileSE(profileDataBundle, null) : EventBadgeSettingsFragment.newInstanceCompleteProfileSE(null, null);
                            }
                        });
                    } else {
                        // Multi-event path: with no badge yet, the user completes the profile,
                        // using the caller's bundle. An existing badge opens editing by its id.
                        fragmentObservable = mReactiveDataFacade.getMyBadgeUpdates().first().map(badge -> {
                            if (badge == null) {
                                return EventBadgeSettingsFragment.newInstanceCompleteProfileME(profileDataBundle, null);
                            } else {
                                return EventBadgeSettingsFragment.newInstanceEditProfile(badge.id);
                            }
                        });
                    }
                }
            }
            return fragmentObservable;
        });

    }

    /**
     * Emits one value: true when the profile is banned, otherwise the attendee's isBanned flag.
     * onErrorReturn sits before first(), so an error on either source becomes false, and a failed
     * lookup counts as not banned.
     */
    public Observable<Boolean> isBanned() {
        return mReactiveDataFacade.getProfileUpdates().flatMap(profile -> profile.isBanned ?
                Observable.just(true) :
                mReactiveDataFacade.getMyAttendeeUpdates().map(attendee -> attendee.isBanned))
                .onErrorReturn(e -> false)
                .first();
    }

}
