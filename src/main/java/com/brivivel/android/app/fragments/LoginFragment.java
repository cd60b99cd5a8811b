/*
 * Email-and-password login screen built on BaseLoginFragment, with social login offered through a
 * child SocialButtonsFragment. The generated binder fills the view fields before onViewCreated
 * fills in the email, the forgot-password link and the password masking. A sign-up tap runs
 * validateAndLogin, which checks the two fields and then passes a login observable to the base
 * class's loginOrRegister. showProgress and hideProgress switch the progress layout between its
 * spinner and content states. Social button clicks arrive through onSocialButtonClicked and go to
 * the base class's startLogin.
 */
package com.brivivel.android.app.fragments;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.brivivel.android.app.dagger.components.AppStageComponent;
import com.brivivel.android.app.fragments.base.BaseLoginFragment;
import com.brivivel.android.app.fragments.profile.ResetPasswordStep1Fragment;
import com.brivivel.android.app.utils.Utils;
import com.brivivel.android.app.utils.rx.RxUtils;
import com.brivivel.android.app.widget.ProgressLayout;
import com.brivivel.confg1yg6x.R;
import com.hannesdorfmann.fragmentargs.annotation.Arg;
import com.hannesdorfmann.fragmentargs.annotation.FragmentWithArgs;

@FragmentWithArgs
public class LoginFragment extends BaseLoginFragment
        implements SocialButtonsFragment.SocialButtonsListener {

    ProgressLayout progressLayout;
    EditText emailEditText;
    EditText passwordEditText;
    TextView forgotPasswordTextView;

    /**
     * Optional argument set through the generated LoginFragmentBuilder, so it may be null when no
     * email is passed.
     */
    @Arg(required = false)
    public String initialEmail;

    public static LoginFragment newInstance(String email) {
        return new LoginFragmentBuilder().initialEmail(email).build();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_login;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The child fragment is added only on first creation. After a restore the child fragment
        // manager recreates it, and adding it again would produce a duplicate.
        if (savedInstanceState == null) {
            getChildFragmentManager().beginTransaction().add(R.id.social_buttons_container, new SocialButtonsFragment()).commit();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // When initialEmail is null, setText shows an empty field.
        emailEditText.setText(initialEmail);
        Utils.clickify(forgotPasswordTextView,
                getString(R.string.forgot_password_question),
                () -> getBaseActivity().switchContent(ResetPasswordStep1Fragment.newInstance()));
        // The password field uses the default typeface so it matches the email field, and its
        // characters are masked by the transformation method.
        passwordEditText.setTypeface(Typeface.DEFAULT);
        passwordEditText.setTransformationMethod(new PasswordTransformationMethod());
    }


    /**
     * Only the first empty field gets an error and the focus. With email "a" and password "", the
     * password field is flagged. Whitespace-only input counts as non-empty, and the email format
     * is not checked.
     */
    protected void validateAndLogin() {
        String email = emailEditText.getText().toString();
        String password = passwordEditText.getText().toString();
        if (TextUtils.isEmpty(email)) {
            emailEditText.setError(getString(R.string.please_enter_your_email_here));
            emailEditText.requestFocus();
        } else if (TextUtils.isEmpty(password)) {
            passwordEditText.setError(getString(R.string.please_enter_your_password_here));
            passwordEditText.requestFocus();
        } else {
            loginWithEmail(email, password);
        }
    }

    private void loginWithEmail(String email, String password) {
        // The progress state is shown before the request is built, so the form is covered while
        // the login runs.
        showProgress();
        // Every successful response is turned into false for loginOrRegister. explainRpcErrors
        // gets two error keys, "wrong_email_pass" and "Email not found", and both map to the same
        // incorrect-email-or-password text.
        loginOrRegister(socialProvider.login(email, password)
                .map(response -> false)
                .lift(RxUtils.explainRpcErrors("wrong_email_pass",
                        getString(R.string.incorrect_email_or_password),
                        "Email not found",
                        getString(R.string.incorrect_email_or_password))), email);
    }

    @Override
    public String getTitle(Context context) {
        return context.getString(R.string.log_in);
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
        startLogin(socialProviderId);
    }

    @Override
    public void injectMembers(AppStageComponent component) {
        component.inject(this);
    }
}
