/*
 * Lets a user prove they hold a ticket, either by typing an email and order id or by launching the
 * barcode scanner in a modal activity. onViewCreated loads the ticketing settings, either from the
 * application config in single mode or from the matching event card otherwise. These settings set
 * mEventbriteEventId and show or hide the buy-tickets button. Every login path ends in
 * onEventbriteResponse: the scanner via onActivityResult, typed credentials via
 * socialProvider.eventbriteVerifyOrder, and demo credentials directly. That method then stores the
 * attendee and opens MainActivity, shows an already-used alert, opens the badge profile screen, or
 * returns the result to the calling activity.
 */
package com.brivivel.android.app.fragments.eventbrite;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.EditText;

import butterknife.ButterKnife;

import com.brivivel.android.app.activities.MainActivity;
import com.brivivel.android.app.activities.ModalEventActivity;
import com.brivivel.android.app.activities.base.BaseAppActivity;
import com.brivivel.android.app.dagger.annotations.AppId;
import com.brivivel.android.app.dagger.annotations.EventId;
import com.brivivel.android.app.dagger.annotations.ForApplication;
import com.brivivel.android.app.dagger.annotations.IsSingle;
import com.brivivel.android.app.dagger.components.AppStageComponent;
import com.brivivel.android.app.fragments.base.BaseAppFragment;
import com.brivivel.android.app.fragments.settings.EventBadgeSettingsFragment;
import com.brivivel.android.app.model.ProfileDataBundle;
import com.brivivel.android.app.model.Ticketing;
import com.brivivel.android.app.model.config.AppConfigDetails;
import com.brivivel.android.app.model.eventbrite.EventbriteAttendee;
import com.brivivel.android.app.providers.ReactiveDataFacade;
import com.brivivel.android.app.providers.SocialProvider;
import com.brivivel.android.app.utils.AppStageInjectable;
import com.brivivel.android.app.utils.Utils;
import com.brivivel.confg1yg6x.R;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.List;

import javax.inject.Inject;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.internal.util.UtilityFunctions;

public class EventbriteLoginFragment extends BaseAppFragment implements AppStageInjectable {

    public static final String EVENT_ID = "event_id";
    /**
     * Extra keys shared with BarcodeScannerFragment, so the result it sends back can be read in
     * onActivityResult.
     */
    public static final String PARAM_EVENTBRITE_STATUS = "eventbrite_status";
    public static final String PARAM_EVENTBRITE_ATTENDEE = "eventbrite_attendee";

    EditText emailEditText;

    EditText orderIdEditText;

    View buyTicketsButton;

    List<View> cameraViews;

    @ForApplication @Inject SharedPreferences sharedPreferences;
    @Inject ObjectMapper objectMapper;
    @Inject SocialProvider socialProvider;
    @Inject ReactiveDataFacade dataFacade;

    @Inject @AppId String appId;
    /**
     * May be null; it is passed unchanged into the MainActivity and ModalEventActivity intents.
     */
    @Nullable
    @Inject @EventId String injectedEventId;
    /**
     * Single-event mode changes where ticketing comes from and what a verified ticket leads to.
     */
    @Inject @IsSingle boolean isSingle;

    private String mEventId;
    /**
     * Set from the loaded Ticketing; it stays null until that arrives or when nothing matches, and
     * openBuyTicketsPage passes it on as is.
     */
    private String mEventbriteEventId;
    private boolean mHasCamera;

    public static EventbriteLoginFragment newInstance(String eventId) {
        EventbriteLoginFragment f = new EventbriteLoginFragment();
        Bundle args = Utils.fromStringPair(EVENT_ID, eventId);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        mEventId = args.getString(EVENT_ID);
        mHasCamera = getActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_eventbrite_login;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Observable<Ticketing> tObs;
        // In single mode ticketing comes from the application config, whose data is cast to
        // AppConfigDetails before ticketing is read.
        if (isSingle) {
            tObs =
                    getBaseActivity().getHoustonProvider()
                    .getApplicationConfig()
                            .map(ver -> ver.data)
                            .cast(AppConfigDetails.class)
                            .map(ac -> ac.ticketing)
            ;
        }
        else {
            // Otherwise takes only the first emitted event tuple list, flattens it and keeps the
            // tuples whose event id equals mEventId, with defaultIfEmpty emitting null when none
            // match. For example, a list of three tuples where none matches yields one null, which
            // hides the buy button.
            tObs =
                    dataFacade.getEventTuplesListUpdates()
                    .first()
                    .flatMapIterable(UtilityFunctions.identity())
                    .filter((ReactiveDataFacade.EventCardTuple t) -> t.first.id.equals(mEventId))
                    .map(t -> t.second.ticketing)
                    .defaultIfEmpty((Ticketing) null)
                    .observeOn(AndroidSchedulers.mainThread())
            ;
        }

        addOnDestroyViewSubscription(
                tObs
                        .subscribe(t -> {
                            // Null covers both an unmatched event and missing ticketing, and both
                            // cases hide the buy button.
                            if (t != null) {
                                mEventbriteEventId = t.eventId;
                                boolean settingsSellTickets = t.settingsSellTickets;
                                buyTicketsButton.setVisibility(settingsSellTickets ? View.VISIBLE : View.GONE);
                            }
                            else {
                                buyTicketsButton.setVisibility(View.GONE);
                            }
                        })
        );
        // Shows or hides the scan button and the view with id or together, so a device without a
        // camera offers only the typed login.
        ButterKnife.apply(cameraViews, Utils.visibilityAction(mHasCamera ? View.VISIBLE : View.GONE));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result code, such as the user backing out of the scanner, leaves the screen
        // unchanged; the request code is not examined.
        if (resultCode == Activity.RESULT_OK) {
            String status = data.getStringExtra(PARAM_EVENTBRITE_STATUS);
            EventbriteAttendee eventbriteAttendee = data.getParcelableExtra(PARAM_EVENTBRITE_ATTENDEE);
            onEventbriteResponse(status, eventbriteAttendee);
        }
    }

    private void onEventbriteResponse(String status, EventbriteAttendee attendee) {
        // Inside a modal activity the attendee is stored and MainActivity is started for this app
        // and event, whatever the status is.
        if (getActivity() instanceof ModalEventActivity) {
            attendee.saveToPrefs(sharedPreferences, objectMapper);
            Intent intent = new Intent(getBaseActivity(), MainActivity.class);
            BaseAppActivity.putArgs(intent, appId, injectedEventId);
            startActivity(intent);
            getActivity().finish();
        }
        else {
            // Any other status, including null, counts as success because the literal is compared
            // first.
            if ("used".equals(status)) {
                Utils.showAlert(getActivity(), getString(R.string.error), getString(R.string.ticket_allready_used_eventbrite_message));
            }
            else {
                // In single mode the verified attendee is stored and the badge profile screen
                // opens, prefilled from it.
                if (isSingle) {
                    attendee.saveToPrefs(sharedPreferences, objectMapper);
                    ProfileDataBundle profileDataBundle = ProfileDataBundle.fromEventbriteAttendee(attendee);
                    EventBadgeSettingsFragment f = EventBadgeSettingsFragment.newInstanceCompleteProfileSE(profileDataBundle, attendee);
                    getBaseActivity().switchContent(f);
                }
                else {
                    // Otherwise the result goes back to the launching activity under the same keys
                    // BarcodeScannerFragment uses.
                    Intent intent = new Intent();
                    intent.putExtra(PARAM_EVENTBRITE_STATUS, status);
                    intent.putExtra(PARAM_EVENTBRITE_ATTENDEE, attendee);
                    getActivity().setResult(Activity.RESULT_OK, intent);
                    getActivity().finish();
                }
            }
        }
    }

    protected void openBarcodeScanner() {
        BarcodeScannerFragment f = BarcodeScannerFragment.newInstance(mEventId);
        Intent intent = ModalEventActivity.intent(getActivity(), appId, injectedEventId, f);
        // ModalEventActivity hosts the scanner fragment, and its result comes back through
        // onActivityResult.
        startActivityForResult(intent, 42);
    }

    protected void login() {
        String email = emailEditText.getText().toString();
        String orderId = orderIdEditText.getText().toString();

        // Demo credentials skip the order verification request
        if (email.equals("demo@demo.example") && orderId.equals(appId + "demo")) {
            // The demo attendee carries only a name and goes through onEventbriteResponse with
            // status verified, the same path a server response takes.
            EventbriteAttendee fakeEventbriteAttendee = new EventbriteAttendee();
            fakeEventbriteAttendee.name = "Demo";
            onEventbriteResponse("verified", fakeEventbriteAttendee);
        }
        else {
            addOnDestroyViewSubscription(
                    socialProvider.eventbriteVerifyOrder(email, orderId, mEventId)
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(response -> onEventbriteResponse(response.status, response.eventbriteAttendee),
                                    throwable -> Utils.userError(getActivity(), throwable, throwable.getMessage(), "order id verify error")));
        }
    }

    protected void openBuyTicketsPage() {
        // Uses mEventbriteEventId from onViewCreated, which is still null if ticketing has not
        // arrived.
        Utils.openEventbriteBuyTicketsPage(getActivity(), mEventbriteEventId);
    }

    @Override
    public boolean startInModalMode() {
        return true;
    }

    @Override
    public String getTitle(Context context) {
        return context.getString(R.string.log_in);
    }

    @Override
    public void injectMembers(AppStageComponent appStageComponent) {
        appStageComponent.inject(this);
    }
}
