/*
 * Asks for an event code, trimmed, and refuses an empty one. A filled-in code is looked up through
 * socialProvider, and a wrong code error is shown with a localized message. The list of event
 * tuples is refreshed before the returned event id is passed on. On success the event card opens
 * in a details activity; on failure a user error is shown, and the progress state is cleared in
 * both cases.
 */
package com.brivivel.android.app.fragments;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.brivivel.android.app.dagger.components.AppStageComponent;
import com.brivivel.android.app.fragments.base.BaseAppFragment;
import com.brivivel.android.app.providers.ReactiveDataFacade;
import com.brivivel.android.app.providers.SocialProvider;
import com.brivivel.android.app.utils.ActivityUtils;
import com.brivivel.android.app.utils.AppStageInjectable;
import com.brivivel.android.app.utils.Utils;
import com.brivivel.android.app.utils.rx.RxUtils;
import com.brivivel.android.app.widget.ProgressLayout;
import com.brivivel.confg1yg6x.R;

import javax.inject.Inject;

import rx.android.schedulers.AndroidSchedulers;

/**
 * Asks for the code of a hidden event; the right code opens that event's card.
 */
public class EventCodeFragment extends BaseAppFragment implements AppStageInjectable {

    /**
     * Filled by injectMembers from the stage graph; submit() needs both.
     */
    @Inject SocialProvider socialProvider;
    @Inject ReactiveDataFacade dataFacade;

    EditText codeEditText;
    ProgressLayout progressLayout;

    public static EventCodeFragment newInstance() {
        return new EventCodeFragment();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_event_code;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((TextView) view.findViewById(R.id.code_message)).setText(R.string.enter_event_code_message);
        codeEditText = (EditText) view.findViewById(R.id.code_edit_text);
        progressLayout = (ProgressLayout) view.findViewById(R.id.progress_layout);
        view.findViewById(R.id.code_button).setOnClickListener(v -> submit());
    }

    void submit() {
        // Trimmed, so a code of only spaces counts as empty and only sets the field error.
        String code = codeEditText.getText().toString().trim();
        if (TextUtils.isEmpty(code)) {
            codeEditText.setError(getString(R.string.please_enter_event_code));
            return;
        }
        progressLayout.switchState(ProgressLayout.State.PROGRESS);
        // The subscription is handed to the base fragment's view-bound list; the flatMap refreshes
        // the event tuples and then passes on the event id, so the card opens after that refresh.
        addOnDestroyViewSubscription(socialProvider.eventCodeLookup(code)
                .lift(RxUtils.explainRpcErrors("Wrong event code", getString(R.string.wrong_event_code)))
                .flatMap(eventId -> dataFacade.updateEventTuplesList().map(tuples -> eventId))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(eventId -> {
                    progressLayout.switchState(ProgressLayout.State.CONTENT);
                    // in a screen of its own, as from the events list
                    startActivity(ActivityUtils.detailsActivityIntent(getBaseActivity().eventId, getBaseActivity(), EventCardFragment.newInstance(eventId)));
                }, throwable -> {
                    // Content is restored on failure too, so the field and the button can be used
                    // again.
                    progressLayout.switchState(ProgressLayout.State.CONTENT);
                    Utils.userError(getActivity(), throwable, getString(R.string.join_failed_due_to_error), "event code error");
                }));
    }

    @Override
    public String getTitle(Context context) {
        return context.getString(R.string.event_code);
    }

    @Override
    public void injectMembers(AppStageComponent appStageComponent) {
        // Fills the @Inject fields from the stage graph passed in.
        appStageComponent.inject(this);
    }
}
