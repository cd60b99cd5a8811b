/*
 * Registers a new account from an email and password, or hands a social button tap to startLogin.
 * Input is checked locally, then the signup response is mapped to true and passed with the email
 * to loginOrRegister. The progress hooks switch the ProgressLayout between its progress and
 * content states for that flow. A link opens the login screen, carrying over the typed email and
 * nextEventId.
 */
package com.brivivel.android.app.fragments.profile;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.brivivel.android.app.dagger.components.AppStageComponent;
import com.brivivel.android.app.fragments.LoginFragmentBuilder;
import com.brivivel.android.app.fragments.SocialButtonsFragment;
import com.brivivel.android.app.fragments.base.BaseLoginFragment;
import com.brivivel.android.app.widget.ProgressLayout;
import com.brivivel.confg1yg6x.R;
import com.hannesdorfmann.fragmentargs.annotation.FragmentWithArgs;

/**
 * Creates an account with an email and a password, or through a social network; the new account
 * is logged in and routed as BaseLoginFragment does after a registration.
 */
@FragmentWithArgs
public class SignupFragment extends BaseLoginFragment
        implements SocialButtonsFragment.SocialButtonsListener {

    private ProgressLayout progressLayout;
    private EditText emailEditText;
    private EditText passwordEditText;

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_signup;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Added only on first creation; after recreation the child fragment manager restores the
        // social buttons, so adding again would duplicate them.
        if (savedInstanceState == null) {
            getChildFragmentManager().beginTransaction().add(R.id.social_buttons_container, new SocialButtonsFragment()).commit();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        progressLayout = (ProgressLayout) view.findViewById(R.id.progress_layout);
        emailEditText = (EditText) view.findViewById(R.id.email_edit_text);
        passwordEditText = (EditText) view.findViewById(R.id.password_edit_text);
        view.findViewById(R.id.sign_up_button).setOnClickListener(v -> validateAndSignup());
        // Passes on the typed email, possibly empty, and the inherited nextEventId so login
        // continues to the same place.
        view.findViewById(R.id.log_in_text_view).setOnClickListener(v -> getBaseActivity().switchContent(
                new LoginFragmentBuilder()
                        .initialEmail(emailEditText.getText().toString())
                        .nextEventId(nextEventId)
                        .build()));
    }

    protected void validateAndSignup() {
        String email = emailEditText.getText().toString();
        String password = passwordEditText.getText().toString();
        // Checks run in order and only the first failure is shown; for example "abc" with an empty
        // password reports the invalid email and leaves the password field unmarked.
        if (TextUtils.isEmpty(email)) {
            emailEditText.setError(getString(R.string.please_enter_your_email_here));
            emailEditText.requestFocus();
        } else if (!email.contains("@")) {
            emailEditText.setError(getString(R.string.email_is_not_valid));
            emailEditText.requestFocus();
        } else if (TextUtils.isEmpty(password)) {
            passwordEditText.setError(getString(R.string.password_can_not_be_empty));
            passwordEditText.requestFocus();
        } else if (password.length() < 6) {
            passwordEditText.setError(getString(R.string.password_is_too_short));
            passwordEditText.requestFocus();
        } else {
            showProgress();
            // The signup response is reduced to true before the shared login and registration flow
            // takes over.
            loginOrRegister(socialProvider.signup(email, password).map(response -> true), email);
        }
    }

    @Override
    public String getTitle(Context context) {
        return context.getString(R.string.sign_up);
    }

    @Override
    protected void showProgress() {
        progressLayout.switchState(ProgressLayout.State.PROGRESS);
    }

    @Override
    protected void hideProgress() {
        progressLayout.switchState(ProgressLayout.State.CONTENT);
    }

    @Override
    public void onSocialButtonClicked(int socialProviderId) {
        // Social sign-up goes through the same startLogin path as social login.
        startLogin(socialProviderId);
    }

    @Override
    public void injectMembers(AppStageComponent component) {
        component.inject(this);
    }
}
