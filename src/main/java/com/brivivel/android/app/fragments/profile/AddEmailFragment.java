/*
 * Screen that lets the user attach an email and password to their profile. The view binder fills
 * in the two text inputs and the progress layout, while the social provider and data facade come
 * from the AppStageComponent through injectMembers. A click on the add-email button checks the
 * inputs locally, then sends them to the server, refreshes the profile and closes the screen on
 * success.
 */
package com.brivivel.android.app.fragments.profile;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.view.View;

import com.brivivel.android.app.dagger.components.AppStageComponent;
import com.brivivel.android.app.fragments.base.BaseAppFragment;
import com.brivivel.android.app.providers.ReactiveDataFacade;
import com.brivivel.android.app.providers.SocialProvider;
import com.brivivel.android.app.utils.AppStageInjectable;
import com.brivivel.android.app.utils.Utils;
import com.brivivel.android.app.widget.ActiveDrawableEditText;
import com.brivivel.android.app.widget.ProgressLayout;
import com.brivivel.config.R;

import javax.inject.Inject;

import butterknife.Bind;
import butterknife.OnClick;
import rx.android.schedulers.AndroidSchedulers;

public class AddEmailFragment extends BaseAppFragment implements AppStageInjectable {

    @Bind(R.id.email_edit_text)
    ActiveDrawableEditText emailEditText;
    @Bind(R.id.password_edit_text)
    ActiveDrawableEditText passwordEditText;
    @Bind(R.id.progress_layout)
    ProgressLayout progressLayout;

    @Inject
    SocialProvider socialProvider;
    @Inject
    ReactiveDataFacade dataFacade;

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_add_email;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Sets the default typeface and masks the password characters with dots.
        passwordEditText.setTypeface(Typeface.DEFAULT);
        passwordEditText.setTransformationMethod(new PasswordTransformationMethod());
    }

    @OnClick(R.id.add_email_button)
    protected void onAddEmailClick() {
        String email = emailEditText.getText().toString();
        String password = passwordEditText.getText().toString();
        // Checks run in order and stop at the first failure, which gets an inline error and focus;
        // e.g. email "a@b" with password "abc12" passes both email checks and fails the length
        // check, since 5 < 6.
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
            // Only fully valid input reaches the server. The connect result is discarded in favour
            // of the refreshed profile, and callbacks run on the main thread because they touch
            // views.
            progressLayout.switchState(ProgressLayout.State.PROGRESS);
            addOnDestroyViewSubscription(socialProvider.profileConnect(email, password)
                    .flatMap(result -> dataFacade.updateProfile())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(profile -> {
                        closeFragment();
                    }, throwable -> {
                        // On failure the form is shown again so the user can retry, and the error
                        // goes to Utils.userError with a fallback message.
                        progressLayout.switchState(ProgressLayout.State.CONTENT);
                        Utils.userError(getActivity(), throwable, getString(R.string.could_not_proceed_at_the_moment_error), "add email error");
                    }));
        }
    }

    @Override
    public String getTitle(Context context) {
        return context.getString(R.string.add_email);
    }

    @Override
    public boolean startInModalMode() {
        return true;
    }

    @Override
    public void injectMembers(AppStageComponent appStageComponent) {
        appStageComponent.inject(this);
    }
}
