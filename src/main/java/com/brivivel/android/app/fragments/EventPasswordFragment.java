/*
 * Shows a password field for the event code in the arguments and, on a tap of the button, checks
 * the typed text against the server through the social provider. The screen shows its progress
 * state until an answer comes. A match sets the activity result and finishes the activity. A
 * failure brings the form back and reports the error, so the user can try again. The check is
 * registered through addOnDestroyViewSubscription, which ties it to this fragment's view.
 */
package com.brivivel.android.app.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.brivivel.android.app.dagger.components.AppStageComponent;
import com.brivivel.android.app.fragments.base.BaseAppFragment;
import com.brivivel.android.app.providers.SocialProvider;
import com.brivivel.android.app.utils.AppStageInjectable;
import com.brivivel.android.app.utils.Utils;
import com.brivivel.android.app.utils.rx.RxUtils;
import com.brivivel.android.app.widget.ProgressLayout;
import com.brivivel.confg1yg6x.R;

import javax.inject.Inject;

import rx.android.schedulers.AndroidSchedulers;

/**
 * Asks for the password of a protected event. The right one ends the screen with RESULT_OK and
 * {@link #PARAM_IS_EVENTBRITE} as given, so the caller goes on joining.
 */
public class EventPasswordFragment extends BaseAppFragment implements AppStageInjectable {

    /**
     * Public because the same key serves both as an argument of this fragment and as the result
     * extra, so the caller reads the flag back with this constant.
     */
    public static final String PARAM_IS_EVENTBRITE = "EventPasswordFragment.PARAM_IS_EVENTBRITE";
    /**
     * Argument key for the event code that is sent with the password.
     */
    private static final String EVENT_CODE = "event_code";

    @Inject SocialProvider socialProvider;

    EditText passwordEditText;
    ProgressLayout progressLayout;

    public static EventPasswordFragment newInstance(String eventCode, boolean isEventbrite) {
        EventPasswordFragment f = new EventPasswordFragment();
        // Utils.fromStringPair makes the argument bundle with the event code, and the Eventbrite
        // flag is then added to that same bundle.
        Bundle args = Utils.fromStringPair(EVENT_CODE, eventCode);
        args.putBoolean(PARAM_IS_EVENTBRITE, isEventbrite);
        f.setArguments(args);
        return f;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_event_code;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((TextView) view.findViewById(R.id.code_message)).setText(R.string.enter_event_password_message);
        passwordEditText = (EditText) view.findViewById(R.id.code_edit_text);
        // The password variation only takes effect together with TYPE_CLASS_TEXT; the two combined
        // make the field mask the typed characters.
        passwordEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        progressLayout = (ProgressLayout) view.findViewById(R.id.progress_layout);
        view.findViewById(R.id.code_button).setOnClickListener(v -> submit());
    }

    void submit() {
        // Read before the request starts so that the success callback captures a plain final
        // value.
        final boolean isEventbrite = getArguments().getBoolean(PARAM_IS_EVENTBRITE);
        // The progress state stays until an answer comes; only the error path switches back to
        // content, because success closes the activity.
        progressLayout.switchState(ProgressLayout.State.PROGRESS);
        // The password is sent as typed, untrimmed; explainRpcErrors is given the server text
        // "Wrong password" and the localized message for it, and observeOn moves both callbacks to
        // the main thread because they touch views and the activity.
        addOnDestroyViewSubscription(socialProvider
                .eventPasswordCheck(getArguments().getString(EVENT_CODE), passwordEditText.getText().toString())
                .lift(RxUtils.explainRpcErrors("Wrong password", getString(R.string.wrong_event_password)))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(ok -> {
                    Intent data = new Intent();
                    data.putExtra(PARAM_IS_EVENTBRITE, isEventbrite);
                    // The result is set before finish so that the caller receives RESULT_OK
                    // together with the copied flag.
                    getActivity().setResult(Activity.RESULT_OK, data);
                    getActivity().finish();
                }, throwable -> {
                    progressLayout.switchState(ProgressLayout.State.CONTENT);
                    // Utils.userError gets the throwable, the join-failed message and a tag
                    // string.
                    Utils.userError(getActivity(), throwable, getString(R.string.join_failed_due_to_error), "event password error");
                }));
    }

    @Override
    public boolean startInModalMode() {
        // True makes this fragment ask for a modal screen of its own, so finishing the activity on
        // success closes just this password screen.
        return true;
    }

    @Override
    public String getTitle(Context context) {
        return context.getString(R.string.event_password);
    }

    @Override
    public void injectMembers(AppStageComponent appStageComponent) {
        // Fills socialProvider; submit depends on it.
        appStageComponent.inject(this);
    }
}
