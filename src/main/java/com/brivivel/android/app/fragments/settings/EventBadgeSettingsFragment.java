/*
 * Hosts a BadgePanelFragment that edits a badge and, when the submit menu item is pressed, saves
 * the panel's form and then runs a follow-up chosen by the scenario stored in the arguments. The
 * factory methods set that scenario together with the profile data, Eventbrite attendee, next
 * event id or badge id that the panel and the follow-ups read. onViewCreated passes the same
 * argument bundle, with isSingle added, to the panel placed in badge_edit_panel. After the save,
 * the handlers refresh data through the facade, and the SE scenario also checks in. Each handler
 * then finishes the activity or switches content, and progressLayout shows progress until the
 * chain ends.
 */
package com.brivivel.android.app.fragments.settings;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Pair;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import com.brivivel.android.app.dagger.annotations.AppId;
import com.brivivel.android.app.dagger.annotations.EventId;
import com.brivivel.android.app.dagger.annotations.ForApplication;
import com.brivivel.android.app.dagger.annotations.IsSingle;
import com.brivivel.android.app.dagger.components.AppStageComponent;
import com.brivivel.android.app.fragments.EventCardFragment;
import com.brivivel.android.app.fragments.TimeLineFragment;
import com.brivivel.android.app.fragments.base.BaseAppFragment;
import com.brivivel.android.app.fragments.eventbrite.EventbriteLoginFragment;
import com.brivivel.android.app.model.ProfileDataBundle;
import com.brivivel.android.app.model.attendee.Attendee;
import com.brivivel.android.app.model.eventbrite.EventbriteAttendee;
import com.brivivel.android.app.model.exceptions.ExplainedException;
import com.brivivel.android.app.model.profile.Badge;
import com.brivivel.android.app.model.profile.BadgeAttributes;
import com.brivivel.android.app.providers.ReactiveDataFacade;
import com.brivivel.android.app.providers.SocialProvider;
import com.brivivel.android.app.rpc.JsonRpcException;
import com.brivivel.android.app.utils.AppStageInjectable;
import com.brivivel.android.app.utils.Utils;
import com.brivivel.android.app.widget.ProgressLayout;
import com.brivivel.confg1yg6x.R;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.List;

import javax.inject.Inject;

import butterknife.Bind;
import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;

import timber.log.Timber;

public class EventBadgeSettingsFragment extends BaseAppFragment implements
        AppStageInjectable {

    /**
     * Scenario values stored under PARAM_SCENARIO. submitBadge sends 1 and 3 to the same
     * create-badge handler, 2 to the check-in handler and 4 to the edit handler.
     */
    private static final int SCENARIO_ME_CREATE_BADGE = 1;

    /**
     * Together with SCENARIO_ME_COMPLETE, this value makes getTitle show the complete_profile
     * title.
     */
    private static final int SCENARIO_SE_COMPLETE = 2;

    private static final int SCENARIO_ME_COMPLETE = 3;

    /**
     * Scenario for editing an existing badge.
     */
    private static final int SCENARIO_EDIT_PROFILE = 4;

    @Inject
    ReactiveDataFacade facade;

    /**
     * Injected flag that is copied into the panel's arguments under IS_SINGLE before the panel is
     * added.
     */
    @IsSingle
    @Inject
    boolean isSingle;

    /**
     * Argument key telling which scenario the fragment was opened for.
     */
    private static final String PARAM_SCENARIO = "PARAM_SCENARIO";

    /**
     * Copied from the arguments in onCreate and read by submitBadge; getTitle reads the argument
     * directly instead of this field.
     */
    private int scenario;

    /**
     * Key for the isSingle flag in the bundle handed to BadgePanelFragment.
     */
    public static final String IS_SINGLE = "isSingle";

    /**
     * Optional Eventbrite attendee for SCENARIO_SE_COMPLETE; when it is absent, handleSeComplete
     * falls back to the copy kept in preferences.
     */
    private static final String PARAM_EVENTBRITE_ATTENDEE = "param_eventbrite_attendee";
    /**
     * Read after a create-badge save to open that event's card.
     */
    private static final String NEXT_EVENT_ID = "nextEventId";

    @AppId
    @Inject
    String appId;

    /**
     * May be null; it is passed unchanged to both check-in calls and to EventbriteLoginFragment.
     */
    @Nullable
    @EventId
    @Inject
    String eventId;

    /**
     * Holds the stored Eventbrite attendee that handleSeComplete reads, and removes when a ticket
     * is reported as already used.
     */
    @ForApplication
    @Inject
    SharedPreferences preferences;

    @Inject
    SocialProvider socialProvider;

    @Inject
    ObjectMapper objectMapper;

    /**
     * Switched to PROGRESS when a save starts, and back to CONTENT by finallyDo at the end of each
     * handler chain, on success or error.
     */
    @Bind(R.id.progress_layout)
    ProgressLayout progressLayout;

    /**
     * Completes the profile and checks in, with the given Eventbrite attendee if there is one.
     */
    public static EventBadgeSettingsFragment newInstanceCompleteProfileSE(ProfileDataBundle data,
                                                                          EventbriteAttendee eventbriteAttendee) {
        EventBadgeSettingsFragment fragment = new EventBadgeSettingsFragment();

        Bundle args = new Bundle();
        args.putInt(PARAM_SCENARIO, SCENARIO_SE_COMPLETE);
        // These arguments reach BadgePanelFragment, so the keys are the ones it reads: DATA here and
        // "badgeId" for an edit.
        args.putParcelable(BadgePanelFragment.DATA, data);
        // May be null; handleSeComplete then reads the attendee from preferences instead.
        args.putParcelable(PARAM_EVENTBRITE_ATTENDEE, eventbriteAttendee);

        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Completes the profile; afterwards opens the event card of {@code eventId} if one is given.
     */
    public static EventBadgeSettingsFragment newInstanceCompleteProfileME(ProfileDataBundle data,
                                                                          String eventId) {
        EventBadgeSettingsFragment fragment = new EventBadgeSettingsFragment();

        Bundle args = new Bundle();
        args.putInt(PARAM_SCENARIO, SCENARIO_ME_COMPLETE);
        args.putParcelable(BadgePanelFragment.DATA, data);
        // Leaving the key out makes getString return null later, so handleMeCreateBadge only
        // finishes the activity.
        if (eventId != null) {
            args.putString(NEXT_EVENT_ID, eventId);
        }

        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Creates a new badge.
     */
    public static EventBadgeSettingsFragment newInstanceCreateBadgeME(ProfileDataBundle data) {
        EventBadgeSettingsFragment fragment = new EventBadgeSettingsFragment();

        Bundle args = new Bundle();
        args.putInt(PARAM_SCENARIO, SCENARIO_ME_CREATE_BADGE);
        args.putParcelable(BadgePanelFragment.DATA, data);

        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Edits the badge with the given id.
     */
    public static EventBadgeSettingsFragment newInstanceEditProfile(String badgeId) {
        EventBadgeSettingsFragment fragment = new EventBadgeSettingsFragment();

        Bundle args = new Bundle();
        args.putInt(PARAM_SCENARIO, SCENARIO_EDIT_PROFILE);
        // Unlike the other factories, no DATA parcelable is set; the bundle carries only the
        // scenario and this id.
        args.putString("badgeId", badgeId);

        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Enables the menu, so the submit item from R.menu.badge_settings is shown and routed to
        // onOptionsItemSelected.
        setHasOptionsMenu(true);

        // the scenario decides what happens after the badge is saved
        scenario = getArguments().getInt(PARAM_SCENARIO);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_event_badge_settings;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // A restored fragment manager re-creates its child itself, so the panel is added only on a
        // fresh start; adding it again would stack a second panel in badge_edit_panel.
        if (savedInstanceState == null) {
            BadgePanelFragment badgePanelFragment = new BadgePanelFragment();

            // The panel receives this fragment's own argument bundle, not a copy. IS_SINGLE is
            // therefore written into both fragments' arguments, and the panel sees every factory
            // key, such as DATA, badgeId and the Eventbrite attendee.
            Bundle args = getArguments();
            if (args == null) {
                args = new Bundle();
            }
            args.putBoolean(IS_SINGLE, isSingle);
            badgePanelFragment.setArguments(args);

            getChildFragmentManager()
                    .beginTransaction()
                    .add(R.id.badge_edit_panel, badgePanelFragment)
                    .commit();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.badge_settings, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean res = true;

        // Returns true for submit even when nothing is sent, for example while the panel has not
        // finished loading the badge.
        if (item.getItemId() == R.id.submit) {

            BadgePanelFragment fragment = (BadgePanelFragment) getChildFragmentManager().findFragmentById(R.id.badge_edit_panel);
            if (fragment != null && fragment.isBadgeLoaded()) {

                // An empty name stops the submit with an alert, before any save starts or the
                // progress state changes.
                if (TextUtils.isEmpty(fragment.nameInput.getText().toString())) {
                    Utils.showAlert(getActivity(), getString(R.string.plase_enter_your_name));
                } else {
                    submitBadge(fragment, fragment.collectFormData());
                }
            }
        } else {
            res = super.onOptionsItemSelected(item);
        }

        return res;
    }

    /**
     * In the shown flow this is called only from the submit item, after the panel has been checked
     * as loaded and the name as non-empty.
     */
    protected void submitBadge(final BadgePanelFragment fragment, final Pair<BadgeAttributes, Badge> data) {
        progressLayout.switchState(ProgressLayout.State.PROGRESS);

        // saveBadge emits string arrays; only the first element is kept, and the handlers treat it
        // as the saved badge id.
        Observable<String> saveBadgeObs = fragment.saveBadge(data).map(ss -> ss[0]);

        switch (scenario) {
            case SCENARIO_ME_CREATE_BADGE:
            case SCENARIO_ME_COMPLETE:
                handleMeCreateBadge(saveBadgeObs);
                break;
            case SCENARIO_SE_COMPLETE:
                handleSeComplete(saveBadgeObs);
                break;
            case SCENARIO_EDIT_PROFILE:
                handleEditProfile(saveBadgeObs);
                break;
        }
    }

    /**
     * Refreshes the attendee, the badges and the attendee list after an edit save, then finishes
     * the activity. The badge and list refreshes turn their errors into null, and the outer
     * onErrorReturn turns an attendee refresh error into null. Once the save succeeds, the
     * activity therefore finishes even if every refresh fails, and only a failing save reaches the
     * userError branch.
     */
    private void handleEditProfile(Observable<String> badgeIdObs) {
        // zip waits for one item from each refresh and passes on only the attendee, which the
        // success callback ignores.
        addOnDestroySubscription(badgeIdObs
                .flatMap(badgeId -> Observable
                        .zip(
                                facade.updateMyAttendee(),
                                facade.updateMyBadges().onErrorReturn(throwable -> null),
                                facade.updateAttendeeAll().onErrorReturn(throwable -> null),
                                (attendee, badges, attendees) -> attendee)
                        .onErrorReturn(throwable -> null)
                )
                .observeOn(AndroidSchedulers.mainThread())
                .finallyDo(() -> progressLayout.switchState(ProgressLayout.State.CONTENT))
                .subscribe(
                        attendee -> getActivity().finish(),
                        throwable -> Utils.userError(getActivity(), throwable,
                                getString(R.string.couldnt_proceed_now_error_message), "save profile failed")
                )
        );
    }

    /**
     * Used for both SCENARIO_ME_CREATE_BADGE and SCENARIO_ME_COMPLETE. A failing badge refresh
     * becomes null and is mapped back to the saved badge id, so only a failing save reaches the
     * error callback.
     */
    private void handleMeCreateBadge(Observable<String> badgeIdObs) {
        addOnDestroySubscription(badgeIdObs
                .flatMap(badgeId -> facade
                        .updateMyBadges()
                        .onErrorReturn(throwable -> null)
                        .map(badges -> badgeId))
                .observeOn(AndroidSchedulers.mainThread())
                .finallyDo(() -> progressLayout.switchState(ProgressLayout.State.CONTENT))
                .subscribe(
                        badgeId -> {
                            getActivity().finish();
                            // Only newInstanceCompleteProfileME can set this key, so after a newly
                            // created badge the value is null and no event card is opened.
                            String nextEventId = getArguments().getString(NEXT_EVENT_ID);
                            if (nextEventId != null) {
                                getBaseActivity().switchContent(EventCardFragment.newInstance(nextEventId));
                            }
                        },
                        throwable -> Utils.userError(getActivity(), throwable,
                                getString(R.string.couldnt_proceed_now_error_message), "create badge error")
                )
        );
    }

    /**
     * Saves, refreshes the attendee, then checks in for eventId with the saved badge id. The
     * check-in goes through Eventbrite when an attendee comes from the arguments or, failing that,
     * from preferences, and through the plain check-in otherwise. Unlike in the other handlers, a
     * failing attendee refresh or check-in here reaches the error callback.
     */
    private void handleSeComplete(Observable<String> badgeIdObs) {
        // After check-in, the three refreshes run one after another through concat. onErrorReturn
        // turns the first error into a single null and ends the stream, and count then emits, so
        // the timeline opens even if a refresh fails. For example, if updateMyBadges emits one
        // item and updateMyAttendee fails, count gives 2 and updateAttendeeAll is never run.
        addOnDestroySubscription(badgeIdObs
                        .flatMap(badgeId -> facade.updateMyAttendee()
                                        .flatMap(attendee -> {
                                                    // The attendee passed to
                                                    // newInstanceCompleteProfileSE takes precedence over
                                                    // the one stored in preferences.
                                                    EventbriteAttendee eventbriteAttendee = Utils.nullSafe(() -> getArguments()
                                                            .<EventbriteAttendee>getParcelable(PARAM_EVENTBRITE_ATTENDEE));

                                                    if (eventbriteAttendee == null) {
                                                        eventbriteAttendee = EventbriteAttendee.readFromPrefs(preferences, objectMapper);
                                                    }

                                                    // With no attendee in either place, the check-in
                                                    // uses only the event and badge ids, without ticket
                                                    // details.
                                                    if (eventbriteAttendee != null) {
                                                        return socialProvider.eventbriteCheckin(
                                                                getActivity(),
                                                                badgeId,
                                                                eventbriteAttendee.email,
                                                                eventbriteAttendee.orderId,
                                                                eventbriteAttendee.barcode,
                                                                eventId
                                                        );
                                                    } else {
                                                        return socialProvider.checkin(eventId, badgeId);
                                                    }
                                                }
                                        )
                        )
                        .flatMap(x -> Observable
                                .concat(
                                        facade.updateMyBadges(),
                                        facade.updateMyAttendee(),
                                        facade.updateAttendeeAll())
                                .onErrorReturn(throwable -> null)
                                .count())
                        .observeOn(AndroidSchedulers.mainThread())
                        .finallyDo(() -> progressLayout.switchState(ProgressLayout.State.CONTENT))
                        .subscribe(
                                count -> getBaseActivity().switchContent(TimeLineFragment.newInstance(), true),
                                throwable -> {
                                    // Check-in errors may arrive wrapped in ExplainedException, so
                                    // the cause is unwrapped before testing for a
                                    // JsonRpcException.
                                    Throwable cause = throwable;
                                    if (throwable instanceof ExplainedException) {
                                        cause = throwable.getCause();
                                    }
                                    if (cause instanceof JsonRpcException) {
                                        String message = ((JsonRpcException) cause).mRpcError.message;
                                        Timber.d(message);
                                        // For an RPC error whose message contains "already used",
                                        // the attendee stored in preferences is removed, so a
                                        // later fallback read no longer finds it. The dialog's OK
                                        // button then opens EventbriteLoginFragment for eventId.
                                        if (message.contains("already used")) {
                                            EventbriteAttendee.removeFromPrefs(preferences);

                                            FragmentActivity activity = getActivity();
                                            // When the fragment is detached, getActivity returns
                                            // null; the preference is still cleared, but no dialog
                                            // is shown.
                                            if (activity != null) {

                                                new AlertDialog.Builder(activity)
                                                        .setTitle(R.string.alert)
                                                        .setMessage(R.string.ticket_is_already_used_try_again)
                                                        .setPositiveButton(android.R.string.ok, (di, i) ->
                                                                getBaseActivity().switchContent(EventbriteLoginFragment.newInstance(eventId)))
                                                        .create()
                                                        .show();
                                            }
                                            // Returning here skips the generic userError below, so
                                            // this case shows only the dialog.
                                            return;
                                        }
                                    }
                                    Utils.userError(
                                            getActivity(),
                                            throwable,
                                            getString(R.string.couldnt_proceed_now_error_message),
                                            "checkin failed");
                                }
                        )
        );
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwards activity results to the badge panel before the base handling, so the panel gets
        // results that arrive at this fragment.
        Fragment badgePanelFragment = getChildFragmentManager().findFragmentById(R.id.badge_edit_panel);
        if (badgePanelFragment != null) {
            badgePanelFragment.onActivityResult(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public String getTitle(Context context) {
        // Both complete-profile scenarios, SE and ME, get the complete_profile title; create and
        // edit get profile_settings.
        boolean isCompleteProfile = getArguments().getInt(PARAM_SCENARIO) == SCENARIO_SE_COMPLETE
            || getArguments().getInt(PARAM_SCENARIO) == SCENARIO_ME_COMPLETE;
        return context.getString(isCompleteProfile ? R.string.complete_profile : R.string.profile_settings);
    }

    @Override
    public boolean startInModalMode() {
        return true;
    }

    @Override
    public void injectMembers(AppStageComponent injector) {
        // Hands this fragment to the AppStageComponent, which fills the @Inject fields such as
        // facade, isSingle and eventId.
        injector.inject(this);
    }
}
