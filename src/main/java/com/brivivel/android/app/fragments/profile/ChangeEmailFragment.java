/*
 * Screen for changing the account email, which needs the user's current password. Inputs and the
 * progress layout are bound from fragment_change_email, and the services are injected through
 * injectMembers. Pressing the button with id change_password runs onChangeEmailClicked, which
 * checks both fields, sends the new credentials, refreshes the profile and closes the screen, or
 * shows an alert if the request fails.
 */
package com.brivivel.android.app.fragments.profile;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;

import com.brivivel.android.app.dagger.components.AppStageComponent;
import com.brivivel.android.app.fragments.base.BaseAppFragment;
import com.brivivel.android.app.providers.ReactiveDataFacade;
import com.brivivel.android.app.providers.SocialProvider;
import com.brivivel.android.app.utils.AppStageInjectable;
import com.brivivel.android.app.utils.Utils;
import com.brivivel.android.app.widget.ProgressLayout;
import com.brivivel.config.R;

import javax.inject.Inject;

import butterknife.Bind;
import butterknife.OnClick;
import rx.android.schedulers.AndroidSchedulers;

public class ChangeEmailFragment extends BaseAppFragment implements AppStageInjectable {

    /**
     * Factory with no arguments; the fragment needs no bundle because all its input comes from the
     * form.
     */
    public static ChangeEmailFragment newInstance() {
        return new ChangeEmailFragment();
    }

    @Inject
    SocialProvider socialProvider;
    @Inject
    ReactiveDataFacade dataFacade;

    @Bind(R.id.progress_layout)
    ProgressLayout progressLayout;
    @Bind(R.id.current_password)
    EditText currentPassword;
    @Bind(R.id.new_email)
    EditText newEmail;

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_change_email;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Only the current-password field is masked; the new email stays readable.
        currentPassword.setTypeface(Typeface.DEFAULT);
        currentPassword.setTransformationMethod(new PasswordTransformationMethod());
    }


    @OnClick(R.id.change_password)
    public void onChangeEmailClicked() {
        String currentPasswordText = currentPassword.getText().toString();
        String newEmailText = newEmail.getText().toString();
        // The first failing check wins: an empty password is reported before anything about the
        // email, so with both fields empty only the password field shows an error.
        if (TextUtils.isEmpty(currentPasswordText)) {
            currentPassword.setError(getString(R.string.please_enter_current_password));
            currentPassword.requestFocus();
        } else if (TextUtils.isEmpty(newEmailText)) {
            newEmail.setError(getString(R.string.please_enter_new_email));
            newEmail.requestFocus();
        } else if (TextUtils.isEmpty(newEmailText) || !newEmailText.contains("@")) {

            newEmail.setError(getString(R.string.please_enter_valid_email));
            newEmail.requestFocus();
        } else {
            progressLayout.switchState(ProgressLayout.State.PROGRESS);

            // The new email goes first, then the current password. The server result is dropped in
            // favour of the refreshed profile, and callbacks run on the main thread since they
            // change views.
            addOnDestroyViewSubscription(socialProvider.accountChangeCredentials(newEmailText, currentPasswordText)
                    .flatMap(result -> dataFacade.updateProfile())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(profile -> {
                        progressLayout.switchState(ProgressLayout.State.CONTENT);
                        closeFragment();
                    }, throwable -> {
                        progressLayout.switchState(ProgressLayout.State.CONTENT);
                        // Every failure, whatever its cause, shows the same
                        // check-your-current-password alert.
                        Utils.showAlert(getActivity(), getString(R.string.error_please_check_your_current_password));
                    }));

        }
    }

    @Override
    public String getTitle(Context context) {
        return context.getString(R.string.change_email);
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
