/*
 * Scans a ticket barcode with the camera and checks it against the server for one event. A decoded
 * code arrives in handleResult, which shows the progress state and sends the text with mEventId to
 * socialProvider.eventbriteVerifyBarcode. On success the status and attendee go back to the
 * launching activity as a result and the activity finishes; on error a ticket-not-found message is
 * shown and scanning resumes. The camera runs only between onResume and onPause, and the action
 * bar is hidden for that time.
 */
package com.brivivel.android.app.fragments.eventbrite;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.brivivel.android.app.activities.base.BaseAppActivity;
import com.brivivel.android.app.dagger.components.AppStageComponent;
import com.brivivel.android.app.fragments.base.BaseAppFragment;
import com.brivivel.android.app.providers.SocialProvider;
import com.brivivel.android.app.utils.AppStageInjectable;
import com.brivivel.android.app.utils.Utils;
import com.brivivel.android.app.widget.ProgressLayout;
import com.brivivel.confg1yg6x.R;
import com.google.zxing.Result;

import javax.inject.Inject;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

import rx.android.schedulers.AndroidSchedulers;

public class BarcodeScannerFragment extends BaseAppFragment implements AppStageInjectable, ZXingScannerView.ResultHandler {

    /**
     * Argument key for the event id; newInstance writes it and onCreate reads it back.
     */
    public static final String EVENT_ID = "eventId";

    ZXingScannerView scannerView;

    ProgressLayout progressLayout;

    @Inject
    SocialProvider socialProvider;

    private String mEventId;

    public static BarcodeScannerFragment newInstance(String eventId) {
        BarcodeScannerFragment f = new BarcodeScannerFragment();
        Bundle args = Utils.fromStringPair(EVENT_ID, eventId);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments is expected to be non-null, so the fragment has to be created through
        // newInstance.
        mEventId = getArguments().getString(EVENT_ID);
    }

    @Override
    public boolean isBelowToolbar() {
        return true;
    }

    @Override
    public void handleResult(Result result) {
        String barcode = result.getText();

        // Progress stays visible while the request runs; the finallyDo block restores the content
        // state on both success and error.
        progressLayout.switchState(ProgressLayout.State.PROGRESS);

        addOnDestroyViewSubscription(
                socialProvider
                        .eventbriteVerifyBarcode(barcode, mEventId)
                        .observeOn(AndroidSchedulers.mainThread())
                        .finallyDo(() -> {
                            progressLayout.switchState(ProgressLayout.State.CONTENT);
                            // resumeCameraPreview registers this handler again so another code can
                            // be scanned, for example after a rejected ticket.
                            scannerView.resumeCameraPreview(this);
                        })
                        .subscribe(response -> {
                            Intent intent = new Intent();
                            intent.putExtra(EventbriteLoginFragment.PARAM_EVENTBRITE_STATUS, response.status);
                            intent.putExtra(EventbriteLoginFragment.PARAM_EVENTBRITE_ATTENDEE, response.eventbriteAttendee);
                            // EventbriteLoginFragment.onActivityResult reads these extras back
                            // under the same keys.
                            getActivity().setResult(Activity.RESULT_OK, intent);
                            getActivity().finish();
                        }, throwable -> Utils.userError(getActivity(), throwable, getString(R.string.ticket_not_found), "barcode verify error")));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Decoded results from the scanner view are delivered to handleResult.
        scannerView.setResultHandler(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        BaseAppActivity activity = getBaseActivity();
        // Hides the action bar while the camera is shown; onPause shows it again and then stops
        // the camera.
        activity.getSupportActionBar().hide();
        scannerView.startCamera();
    }

    @Override
    public void onPause() {
        BaseAppActivity activity = getBaseActivity();
        activity.getSupportActionBar().show();
        // Releases the camera whenever the fragment leaves the foreground, pairing with
        // startCamera in onResume.
        scannerView.stopCamera();
        super.onPause();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_barcode_scanner;
    }

    @Override
    public void injectMembers(AppStageComponent appStageComponent) {
        appStageComponent.inject(this);
    }
}
