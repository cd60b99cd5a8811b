/*
 * Collects an email, sends a password reset request through SocialProvider, and on success
 * replaces the form with a message naming the email. A progress state covers the request, and the
 * request's subscription ends with the view. Errors are reported to the user, and the form stays
 * usable for another try.
 */
package com.brivivel.android.app.fragments.profile;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.brivivel.android.app.dagger.components.AppStageComponent;
import com.brivivel.android.app.fragments.base.BaseAppFragment;
import com.brivivel.android.app.providers.SocialProvider;
import com.brivivel.android.app.utils.AppStageInjectable;
import com.brivivel.android.app.utils.Utils;
import com.brivivel.android.app.widget.ProgressLayout;
import com.brivivel.confg1yg6x.R;

import javax.inject.Inject;

import rx.android.schedulers.AndroidSchedulers;

/**
 * Asks the server to send password reset instructions to an email, then says where they went.
 */
public class ResetPasswordStep1Fragment extends BaseAppFragment implements AppStageInjectable {

    @Inject
    SocialProvider socialProvider;

    private ProgressLayout progressLayout;
    private EditText emailEditText;
    private TextView messageTextView;
    private View sendButton;

    public static ResetPasswordStep1Fragment newInstance() {
        return new ResetPasswordStep1Fragment();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_reset_password_step1;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        progressLayout = (ProgressLayout) view.findViewById(R.id.progress_layout);
        emailEditText = (EditText) view.findViewById(R.id.email_edit_text);
        messageTextView = (TextView) view.findViewById(R.id.reset_password_message);
        sendButton = view.findViewById(R.id.reset_password_button);
        sendButton.setOnClickListener(v -> requestReset());
    }

    protected void requestReset() {
        String email = emailEditText.getText().toString().trim();
        // Only a loose check: any non-empty text containing "@" passes, for example "a@", and the
        // server response decides the rest.
        if (TextUtils.isEmpty(email) || !email.contains("@")) {
            emailEditText.setError(getString(R.string.please_enter_valid_email));
            emailEditText.requestFocus();
            return;
        }
        progressLayout.switchState(ProgressLayout.State.PROGRESS);
        addOnDestroyViewSubscription(socialProvider.passwordResetRequest(email)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    progressLayout.switchState(ProgressLayout.State.CONTENT);
                    emailEditText.setVisibility(View.GONE);
                    sendButton.setVisibility(View.GONE);
                    messageTextView.setText(getString(R.string.reset_password_instructions_sent, email));
                }, throwable -> {
                    progressLayout.switchState(ProgressLayout.State.CONTENT);
                    Utils.userError(getActivity(), throwable,
                            getString(R.string.could_not_proceed_at_the_moment_error), "password reset error");
                }));
    }

    @Override
    public String getTitle(Context context) {
        return context.getString(R.string.reset_password);
    }

    /**
     * Returns true for modal display, with the exact effect left to the base fragment.
     */
    @Override
    public boolean startInModalMode() {
        return true;
    }

    @Override
    public void injectMembers(AppStageComponent component) {
        component.inject(this);
    }
}
