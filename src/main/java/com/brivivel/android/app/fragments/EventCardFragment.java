/*
 * Shows one event's card (description, venue, address, header, map and tickets button) and leads
 * the user toward check-in. onCreate builds a cached stream that pairs the selected event's tuple
 * with a logged-in flag. onViewCreated subscribes to it, and each emission redraws the views and
 * sets the check-in button's label, look and click action. A click leads to opening the event, to
 * sign-up, or through password and Eventbrite login screens whose results return via
 * onActivityResult. From there it goes to the badge selector and then to metaCheckin, which
 * refreshes the event list and opens the event.
 */
package com.brivivel.android.app.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.text.format.DateUtils;
import android.util.Pair;
import android.view.View;
import android.widget.TextView;

import com.brivivel.android.app.activities.MainActivity;
import com.brivivel.android.app.activities.ModalActivity;
import com.brivivel.android.app.activities.base.BaseAppActivity;
import com.brivivel.android.app.dagger.annotations.AppId;
import com.brivivel.android.app.dagger.annotations.EventId;
import com.brivivel.android.app.dagger.annotations.ForApplication;
import com.brivivel.android.app.dagger.components.AppStageComponent;
import com.brivivel.android.app.fragments.base.BaseAppFragment;
import com.brivivel.android.app.fragments.eventbrite.EventbriteLoginFragment;
import com.brivivel.android.app.fragments.profile.SignupFragmentBuilder;
import com.brivivel.android.app.fragments.settings.EventBadgeSettingsFragment;
import com.brivivel.android.app.keen.KeenHelper;
import com.brivivel.android.app.model.ProfileDataBundle;
import com.brivivel.android.app.model.eventbrite.EventbriteAttendee;
import com.brivivel.android.app.model.events.Event;
import com.brivivel.android.app.model.events.EventCard;
import com.brivivel.android.app.providers.ReactiveDataFacade;
import com.brivivel.android.app.providers.SocialProvider;
import com.brivivel.android.app.utils.ActivityUtils;
import com.brivivel.android.app.utils.AppStageInjectable;
import com.brivivel.android.app.utils.FlowUtils;
import com.brivivel.android.app.utils.IntentUtils;
import com.brivivel.android.app.utils.Utils;
import com.brivivel.android.app.utils.rx.RxUtils;
import com.brivivel.android.app.widget.BrivivelButton;
import com.brivivel.android.app.widget.HeaderView;
import com.brivivel.android.app.widget.ProgressLayout;
import com.brivivel.android.app.widget.RichTextView;
import com.brivivel.confg1yg6x.R;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.hannesdorfmann.fragmentargs.annotation.Arg;
import com.hannesdorfmann.fragmentargs.annotation.FragmentWithArgs;

import javax.inject.Inject;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;

import timber.log.Timber;

@FragmentWithArgs
public class EventCardFragment extends BaseAppFragment implements AppStageInjectable {
    /**
     * onActivityResult switches on these codes to route a returned result to the Eventbrite or the
     * password handler.
     */
    public static final int REQUEST_CODE_EVENT_PASSWORD = 31;
    public static final int REQUEST_CODE_EVENTBRITE = 33;

    /**
     * Set by EventCardFragment$$ViewBinder from the layout and cleared by its unbind. They are
     * used in onViewCreated and its subscription.
     */
    RichTextView description;
    TextView location;
    TextView venue;
    BrivivelButton checkInButton;
    BrivivelButton buyTicketsButton;
    HeaderView headerView;
    MapView mapView;
    ProgressLayout progressLayout;

    @Inject SocialProvider socialProvider;
    @Inject ReactiveDataFacade dataFacade;
    @Inject KeenHelper keenHelper;
    @ForApplication @Inject SharedPreferences appPreferences;
    /**
     * eventId is injected and may be null, and it is only passed into the intents for the password
     * and login screens. selectedEventId, the fragment argument, picks the card and is used for
     * check-in, sign-up and opening the event.
     */
    @AppId @Inject String appId;
    @Nullable
    @EventId @Inject String eventId;
    @Arg String selectedEventId;

    /**
     * Built once in onCreate so it outlives the view; each new view subscribes to it again.
     */
    private Observable<Pair<ReactiveDataFacade.EventCardTuple, Boolean>> mCardLoginedPair;

    /**
     * Set only by onEventbriteResponse and never cleared. While it is non-null, onBadgeSelected
     * uses the Eventbrite check-in instead of the plain badge check-in.
     */
    private EventbriteAttendee mEventbriteAttendee;

    /**
     * Goes through EventCardFragmentBuilder, so selectedEventId is stored as a fragment argument
     * and restored with the fragment.
     */
    public static EventCardFragment newInstance(String selectedEventId) {
        return EventCardFragmentBuilder.newEventCardFragment(selectedEventId);
    }

    @Override
    public void onCreate(Bundle args) {
        super.onCreate(args);

        // A null profile and a failing profile stream both count as logged out. onErrorReturn also
        // keeps a profile error from ending the combined stream.
        Observable<Boolean> loginedObserver = dataFacade
                .getProfileUpdates()
                .map(p -> p != null)
                .onErrorReturn(throwable -> false);

        // combineLatest emits nothing until both the event list and the login flag have emitted
        // once. After that it emits a new pair whenever either source changes; for example,
        // signing in re-emits the same tuple with true. cache shares one upstream subscription and
        // replays what was emitted, so a recreated view redraws without subscribing to the facade
        // again.
        mCardLoginedPair = Observable
                .combineLatest(
                        dataFacade.getEventTuplesListUpdates().map(tuples -> {
                            // Linear search by id; if ids repeat, the first match wins.
                            for (ReactiveDataFacade.EventCardTuple tuple : tuples) {
                                if (tuple.first.id.equals(selectedEventId)) {
                                    return tuple;
                                }
                            }
                            // The throw inside map becomes onError on the combined stream. That
                            // reaches the error callback in onViewCreated, which shows an alert
                            // and leaves the screen, and the stream emits no further updates.
                            throw new IllegalStateException("No such event");
                        }),
                        loginedObserver,
                        Pair::create
                )
                .observeOn(AndroidSchedulers.mainThread())
                .cache(1);
    }

    @Override protected int getLayoutResId() {
        return R.layout.fragment_event_card;
    }

    @Override public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // MapView needs its lifecycle forwarded, starting with onCreate and the saved state,
        // before getMapAsync in the subscription can deliver a map.
        mapView.onCreate(savedInstanceState);
        // The progress state stays until the first pair arrives.
        progressLayout.switchState(ProgressLayout.State.PROGRESS);

        // Every emission redraws all views, so the branches below must set the button completely
        // rather than rely on what an earlier emission left.
        addOnDestroyViewSubscription(mCardLoginedPair.subscribe(
                pair -> {
                    progressLayout.switchState(ProgressLayout.State.CONTENT);
                    final ReactiveDataFacade.EventCardTuple tuple = pair.first;
                    final boolean isLogined = pair.second;
                    Timber.d("update for event card, tule %s, isLogined = %b", tuple, isLogined);
                    final Event event = tuple.first;
                    final EventCard eventCard = tuple.second;

                    // These defaults are reapplied on every emission, and later branches overwrite
                    // text, icon and colour as needed. Every branch below sets its own click
                    // listener, so no listener from an earlier emission survives.
                    checkInButton.setText(getString(R.string.join));
                    checkInButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_action_ok));
                    checkInButton.setBackgroundDrawableColor(getResources().getColor(R.color.brivivel_blue));

                    final boolean needSetupEventbrite = eventCard.hasEventbrite();
                    if (needSetupEventbrite) {
                        checkInButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_event_card_eventbrite));
                        checkInButton.setBackgroundDrawableColor(0xffee6632);
                        // With Eventbrite ticketing, the buy button shows only when
                        // settingsSellTickets is true and opens the buy page for
                        // ticketing.eventId. Otherwise it shows only when hasCustomTicketing is
                        // true and opens buttonLink in a browser.
                        buyTicketsButton.setVisibility(eventCard.ticketing.settingsSellTickets ? View.VISIBLE : View.GONE);
                        buyTicketsButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_eventbrite_buy_tickets));
                        buyTicketsButton.setOnClickListener(v -> Utils.openEventbriteBuyTicketsPage(getBaseActivity(), eventCard.ticketing.eventId));
                    } else {
                        checkInButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_action_ok));
                        checkInButton.setBackgroundDrawableColor(getResources().getColor(R.color.brivivel_blue));
                        buyTicketsButton.setVisibility(eventCard.hasCustomTicketing() ? View.VISIBLE : View.GONE);
                        buyTicketsButton.setText(eventCard.buttonTitle);
                        buyTicketsButton.setImageDrawable(null);
                        buyTicketsButton.setOnClickListener(v -> IntentUtils.openBrowser(getBaseActivity(), eventCard.buttonLink));
                    }

                    Timber.d("Setup check in button");

                    // The branch order decides the button: a logged-in, checked-in attendee goes
                    // straight to the event; then a check-in window not yet open; then one already
                    // closed; then sign-up; then check-in proper. Because the window checks come
                    // before the login check, a logged-out user outside the window sees the window
                    // message, not sign-up.
                    if (isLogined && event.attendee != null && event.attendee.checkedIn) {
                        Timber.d("isLogined && event.attendee != null && event.attendee.checkedIn");
                        checkInButton.setText(getString(R.string.goto_event));
                        checkInButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_action_ok));
                        checkInButton.setBackgroundDrawableColor(getResources().getColor(R.color.brivivel_blue));
                        checkInButton.setOnClickListener(v -> openEvent());
                    } else {
                        Timber.d("eventCard.startCheckins: " + eventCard.startCheckins);
                        Timber.d("eventCard.startCheckinsDate : " + eventCard.startCheckinsDate);
                        // Check-in is blocked only when startCheckins is exactly "date" and the
                        // start date is still ahead. For example, a start one hour from now gives
                        // a label built with Utils.getRelativeTimeSpanString, and a tap shows the
                        // full date with the year and abbreviated names.
                        if (
                                eventCard.startCheckins != null &&
                                eventCard.startCheckinsDate != null &&
                                eventCard.startCheckins.equals("date") &&
                                System.currentTimeMillis() < eventCard.startCheckinsDate.getTime()
                                ) {
                            Timber.d("checkin is not available yet...");

                            checkInButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_action_checkin_starts_in));
                            checkInButton.setBackgroundDrawableColor(0xff9beced);
                            checkInButton.setText(
                                    getString(R.string.you_can_join_in,
                                            Utils.getRelativeTimeSpanString(eventCard.startCheckinsDate.getTime(), getActivity())
                                    )
                            );

                            checkInButton.setOnClickListener(v -> {
                                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                                builder.setTitle(R.string.alert);
                                builder.setMessage(
                                        getString(R.string.you_can_join_event_on_message,
                                                DateUtils.formatDateTime(getActivity(),
                                                        eventCard.startCheckinsDate.getTime(),
                                                        DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_ABBREV_ALL
                                                )
                                        )
                                );
                                builder.setPositiveButton(android.R.string.ok, null);
                                builder.create().show();
                            });
                        } else if (
                                eventCard.endCheckins != null &&
                                eventCard.endCheckinsDate != null &&
                                eventCard.endCheckins.equals("date") &&
                                System.currentTimeMillis() > eventCard.endCheckinsDate.getTime()
                                ) {
                            Timber.d("checkin is already closed...");

                            checkInButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_action_checkin_closed));
                            checkInButton.setBackgroundDrawableColor(0xff9beced);
                            checkInButton.setText(getString(R.string.event_is_closed));

                            checkInButton.setOnClickListener(v -> {
                                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                                builder.setTitle(R.string.alert);
                                builder.setMessage(R.string.event_is_closed_message);
                                builder.setPositiveButton(android.R.string.ok, null);
                                builder.create().show();
                            });
                        } else if (!isLogined) {
                            Timber.d("!isLogined");

                            checkInButton.setText(getString(R.string.join));
                            checkInButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_action_ok));
                            checkInButton.setBackgroundDrawableColor(getResources().getColor(R.color.brivivel_blue));
                            checkInButton.setOnClickListener(v -> login());
                        } else {
                            Timber.d("loginned...");
                            // Reached when logged in without a checked-in attendee. The badge id
                            // is read when the emission arrives, not when the button is clicked.
                            if (event.attended) {
                                Timber.d("event.attended");
                                final String badgeId = event.attendee.badge.id;
                                checkInButton.setText(getString(R.string.join));
                                // false here only changes what keenHelper.reportCheckin is told;
                                // onBadgeSelected passes true.
                                checkInButton.setOnClickListener(v -> checkInWithBadge(badgeId, false));
                            } else {
                                Timber.d("not attended");
                                // Eventbrite events that require login go first to a password
                                // screen when visibility is "protected", otherwise straight to the
                                // Eventbrite login. Both results come back through
                                // onActivityResult.
                                if (needSetupEventbrite && eventCard.ticketing.settingsRequireLogin) {
                                    Timber.d("eventbrite");
                                    checkInButton.setOnClickListener(v -> {
                                        // The literal-first equals makes a null visibility count
                                        // as not protected.
                                        if ("protected".equals(eventCard.visibility)) {
                                            final EventPasswordFragment fragment = EventPasswordFragment.newInstance(eventCard.eventCode, true);
                                            startActivityForResult(ActivityUtils.detailsActivityIntent(eventId, getBaseActivity(), fragment), REQUEST_CODE_EVENT_PASSWORD);
                                        } else {
                                            final EventbriteLoginFragment fragment = EventbriteLoginFragment.newInstance(selectedEventId);
                                            startActivityForResult(ActivityUtils.detailsActivityIntent(eventId, getBaseActivity(), fragment), REQUEST_CODE_EVENTBRITE);
                                        }
                                    });
                                } else {
                                    Timber.d("not eventbrite");
                                    checkInButton.setOnClickListener(v -> {
                                        // Utils.nullSafe with false as its fallback plays the same
                                        // role as the literal-first equals above.
                                        if (Utils.nullSafe(() -> eventCard.visibility.equals("protected"), false)) {
                                            // needSetupEventbrite is passed as the password
                                            // screen's flag. onActivityResult reads a boolean
                                            // extra back to choose between the Eventbrite login
                                            // and the badge selector.
                                            final EventPasswordFragment fragment = EventPasswordFragment.newInstance(eventCard.eventCode, needSetupEventbrite);
                                            startActivityForResult(ModalActivity.intent(getActivity(), appId, eventId, fragment), REQUEST_CODE_EVENT_PASSWORD);
                                        } else {
                                            // No attendee is passed here, so the check-in that
                                            // follows uses whatever mEventbriteAttendee holds.
                                            // That field is null unless an Eventbrite result came
                                            // back earlier.
                                            openBadgeSelector(null);
                                        }
                                    });
                                }
                            }
                        }
                    }

                    Utils.setValueOrHide(eventCard.venue, venue);
                    Utils.setValueOrHide(eventCard.address, location);
                    description.setText(eventCard.about);
                    // Any exception, from the preference read or from setEventCard, falls back to
                    // the placeholder. The stored app_color is used when present, otherwise the
                    // literal default.
                    try {
                        headerView.setVisibility(View.VISIBLE);
                        headerView.setEventCard(eventCard, appPreferences.getInt("app_color", 0xff249cdd));
                    } catch (Exception ignored) {
                        headerView.showPlaceholder();
                    }

                    // The map arrives asynchronously, possibly after later emissions. clear
                    // removes the previous pin, so each callback leaves a single marker at the
                    // card's lat/lng.
                    mapView.getMapAsync(googleMap -> {
                        googleMap.clear();
                        googleMap.getUiSettings().setMapToolbarEnabled(false);
                        final LatLng location = new LatLng(eventCard.lat, eventCard.lng);
                        googleMap.moveCamera(CameraUpdateFactory.newLatLng(location));
                        googleMap.addMarker(new MarkerOptions().position(location).icon(BitmapDescriptorFactory.fromResource(R.drawable.map_pin_venue)));
                    });
                }, throwable -> {
                    // Any error ends this subscription: an alert is shown, and a back press leaves
                    // the screen.
                    Timber.e(throwable, "failed to show eventCard");
                    Utils.showAlert(getActivity(), getString(R.string.event_can_not_be_shown));
                    getBaseActivity().onBackPressed();
                }
                )
        );
    }

    /**
     * nextEventId tells sign-up which event to continue with.
     */
    private void login() {
        FlowUtils.showCreateProfileFragment(
                new SignupFragmentBuilder().nextEventId(selectedEventId).build(),
                getBaseActivity());
    }

    /**
     * Opens this event's main screen. The event is marked as opened before leaving, and the two
     * back presses come before the new activity starts. The first press may take this card off
     * its screen's back stack, so the screen is held before it.
     */
    private void openEvent() {
        final BaseAppActivity activity = getBaseActivity();
        // Mark event as opened
        Utils.eventOpened(selectedEventId, appPreferences);

        // Go back twice before starting the main screen for this event
        activity.onBackPressed();

        activity.onBackPressed();

        //open new event
        Intent intent = new Intent(activity, MainActivity.class);
        BaseAppActivity.putArgs(intent, appId, selectedEventId);
        activity.startActivity(intent);
    }

    /**
     * The boolean only reaches keenHelper.reportCheckin inside metaCheckin.
     */
    private void checkInWithBadge(final String mBadgeId, final boolean openBadgeSelectorOnError) {
        metaCheckin(socialProvider.checkin(selectedEventId, mBadgeId), openBadgeSelectorOnError);
    }

    /**
     * Sends the attendee's email, order id and barcode along with the badge, and always reports
     * true to keenHelper.
     */
    private void checkInWithEventbrite(final String mBadgeId, final EventbriteAttendee mEventbriteAttendee) {
        metaCheckin(socialProvider.eventbriteCheckin(getActivity(), mBadgeId, mEventbriteAttendee.email, mEventbriteAttendee.orderId, mEventbriteAttendee.barcode, selectedEventId), true);
    }

    /**
     * Shared tail of both check-in calls. explainRpcErrors receives the server text for the
     * invitation-list rejection and a localized message to show instead. doOnNext requests a fresh
     * event list before the subscriber reports the check-in and opens the event. This subscription
     * is not registered with addOnDestroyViewSubscription, so the error path checks getActivity in
     * case the fragment has been detached.
     */
    private void metaCheckin(final Observable<String[]> checkinSource, final boolean openBadgeSelectorOnError) {
        checkinSource
                .lift(RxUtils.explainRpcErrors("Checkin is closed by invitations list", getString(R.string.error_not_in_invite_list)))
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(pair1 -> {
                    dataFacade.updateEventTuplesList();
                })
                .subscribe(pair1 -> {
                    keenHelper.reportCheckin(selectedEventId, openBadgeSelectorOnError);
                    openEvent();
                }, throwable -> {
                    if (getActivity() != null) {
                        Utils.userError(getActivity(), throwable, getString(R.string.join_failed_due_to_error), "error while checkin");
                    }
                });
    }

    /**
     * first() takes the current badge once. A non-null badge goes straight to check-in; a null one
     * switches to badge creation with a ProfileDataBundle built from the attendee, wrapped in
     * Utils.nullSafe. If the stream completes without a badge, first() errors into the userError
     * callback.
     */
    private void openBadgeSelector(final EventbriteAttendee eventbriteAttendee) {
        addOnDestroyViewSubscription(
                dataFacade
                        .getMyBadgeUpdates()
                        .first()
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(
                                badge -> {
                                    if (badge != null) {
                                        onBadgeSelected(badge.id);
                                    } else {
                                        final ProfileDataBundle profileDataBundle = Utils.nullSafe(() -> ProfileDataBundle.fromEventbriteAttendee(eventbriteAttendee));
                                        getBaseActivity().switchContent(EventBadgeSettingsFragment.newInstanceCreateBadgeME(profileDataBundle));
                                    }
                                },
                                t -> Utils.userError(getActivity(), t, getString(R.string.error), "badge fetch error")
                        )
        );
    }

    /**
     * With an Eventbrite attendee stored, the same badge id goes to the Eventbrite check-in;
     * otherwise it goes to the plain one.
     */
    private void onBadgeSelected(String badgeId) {
        if (mEventbriteAttendee != null) {
            checkInWithEventbrite(badgeId, mEventbriteAttendee);
        } else {
            checkInWithBadge(badgeId, true);
        }
    }

    /**
     * Only RESULT_OK is handled; a cancelled result or an unknown request code leaves the card
     * unchanged. Eventbrite results carry the attendee under "eventbrite_attendee", and password
     * results carry a boolean telling whether the Eventbrite login must follow.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_EVENTBRITE:
                    onEventbriteResponse((EventbriteAttendee)data.getParcelableExtra("eventbrite_attendee"));
                    break;
                case REQUEST_CODE_EVENT_PASSWORD:
                    onEnterAccessCode(data.getBooleanExtra("EventPasswordFragment.PARAM_IS_EVENTBRITE", false));
                    break;
            }
        }
    }

    //region Eventbrite
    public void onEventbriteResponse(EventbriteAttendee eventbriteAttendee) {
        // The attendee is stored before the selector opens because the later check-in reads it
        // through onBadgeSelected.
        mEventbriteAttendee = eventbriteAttendee;
        openBadgeSelector(mEventbriteAttendee);
    }

    //endregion

    @Override public String getTitle(Context ctx) {
        return ctx.getString(R.string.about_event);
    }

    @Override public void injectMembers(AppStageComponent asc) {
        asc.inject(this);
    }

    /**
     * Runs after the password screen returns OK. For a protected Eventbrite event the chain goes
     * password, Eventbrite login (returning as REQUEST_CODE_EVENTBRITE), onEventbriteResponse,
     * badge, checkInWithEventbrite. Other events go straight to the badge selector.
     */
    public void onEnterAccessCode(boolean isEventbrite) {
        if (isEventbrite) {
            final EventbriteLoginFragment fragment = EventbriteLoginFragment.newInstance(selectedEventId);
            startActivityForResult(ModalActivity.intent(getActivity(), appId, eventId, fragment), REQUEST_CODE_EVENTBRITE);
        } else {
            openBadgeSelector(null);
        }
    }
}
