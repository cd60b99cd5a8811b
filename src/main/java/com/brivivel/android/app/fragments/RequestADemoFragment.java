/*
 * Reads the four fields trimmed, checks the e-mail against Android's Patterns.EMAIL_ADDRESS and
 * then the other three in order, and stops at the first one that fails, with an error on that
 * field. A valid form disables the send button and hands the data to the Houston provider's
 * requestADemo; the boolean it emits decides which alert is shown. Only a true result also leaves
 * the screen.
 */
package com.brivivel.android.app.fragments;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.widget.EditText;

import com.brivivel.android.app.fragments.base.BaseAppFragment;
import com.brivivel.android.app.utils.Utils;
import com.brivivel.confg1yg6x.R;

import rx.android.schedulers.AndroidSchedulers;

/**
 * Form asking for a product demo: e-mail, first name, last name and organisation, all required.
 * The request goes to the hub; a thank-you alert closes the screen.
 */
public class RequestADemoFragment extends BaseAppFragment {

    EditText emailEditText;
    EditText nameEditText;
    EditText surnameEditText;
    EditText organisationEditText;
    View sendButton;

    public static RequestADemoFragment newInstance() {
        return new RequestADemoFragment();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_request_a_demo;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        emailEditText = (EditText) view.findViewById(R.id.email_edit_text);
        nameEditText = (EditText) view.findViewById(R.id.name_edit_text);
        surnameEditText = (EditText) view.findViewById(R.id.surname_edit_text);
        organisationEditText = (EditText) view.findViewById(R.id.organisation_edit_text);
        sendButton = view.findViewById(R.id.send_button);
        sendButton.setOnClickListener(v -> send());
    }

    /**
     * Refuses an empty field or a malformed e-mail (the field shows why); otherwise sends.
     */
    void send() {
        // Trimming keeps stray spaces from failing the e-mail pattern or from counting as text in
        // the other fields.
        final String email = emailEditText.getText().toString().trim();
        final String name = nameEditText.getText().toString().trim();
        final String surname = surnameEditText.getText().toString().trim();
        final String organisation = organisationEditText.getText().toString().trim();

        // An empty e-mail fails the pattern as well; because the e-mail is checked first, a bad
        // e-mail and an empty name show only the e-mail error.
        if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            emailEditText.setError(getString(R.string.enter_valid_email));
            return;
        }
        // Stops at the first empty field; for example, with the name filled and the surname "  ",
        // only the surname is marked and the organisation is not looked at.
        for (EditText field : new EditText[]{nameEditText, surnameEditText, organisationEditText}) {
            if (TextUtils.isEmpty(field.getText().toString().trim())) {
                field.setError(getString(R.string.field_required));
                return;
            }
        }

        // Blocks repeated taps while the request is in flight; the button is enabled again on
        // either answer.
        sendButton.setEnabled(false);
        addOnDestroyViewSubscription(getBaseActivity().getHoustonProvider()
                .requestADemo(email, name, surname, organisation)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(sent -> {
                    sendButton.setEnabled(true);
                    if (sent) {
                        Utils.showAlert(getActivity(), getString(R.string.request_a_demo_sent));
                        // Goes back only after the alert has been raised, so the thank-you shows
                        // as the form closes.
                        getBaseActivity().onBackPressed();
                    } else {
                        // A false result keeps the form filled so the user can send again.
                        Utils.showAlert(getActivity(), getString(R.string.request_a_demo_failed));
                    }
                }));
    }

    @Override
    public String getTitle(Context context) {
        return context.getString(R.string.request_a_demo);
    }
}
