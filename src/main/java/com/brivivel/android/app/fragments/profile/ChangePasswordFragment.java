/*
 * Screen for changing the account password. Both password inputs and a progress layout come from
 * fragment_change_password, and the social provider is injected through injectMembers. Clicking
 * change_password checks the fields, sends the old and new password to the server and closes the
 * screen on success; any failure restores the form and shows an alert.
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
import com.brivivel.android.app.providers.SocialProvider;
import com.brivivel.android.app.utils.AppStageInjectable;
import com.brivivel.android.app.utils.Utils;
import com.brivivel.android.app.widget.ProgressLayout;
import com.brivivel.config.R;

import javax.inject.Inject;

import butterknife.Bind;
import butterknife.OnClick;
import rx.android.schedulers.AndroidSchedulers;

public class ChangePasswordFragment extends BaseAppFragment implements AppStageInjectable {

    public static ChangePasswordFragment newInstance() {
        return new ChangePasswordFragment();
    }

    @Inject
    SocialProvider socialProvider;

    @Bind(R.id.progress_layout)
    ProgressLayout progressLayout;
    @Bind(R.id.current_password)
    EditText currentPassword;
    @Bind(R.id.new_password)
    EditText newPassword;

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_change_password;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Both fields get the default typeface and a dot mask, so neither password is shown as
        // typed.
        currentPassword.setTypeface(Typeface.DEFAULT);
        newPassword.setTypeface(Typeface.DEFAULT);
        currentPassword.setTransformationMethod(new PasswordTransformationMethod());
        newPassword.setTransformationMethod(new PasswordTransformationMethod());
    }


    @OnClick(R.id.change_password)
    public void onChangePasswordClicked() {
        String currentPasswordText = currentPassword.getText().toString();
        String newPasswordText = newPassword.getText().toString();
        // Checks stop at the first failure: empty current password, empty new password, then a new
        // password under six characters; e.g. new password "12345" (length 5) is rejected and
        // "123456" passes. The current password has no length check.
        if (TextUtils.isEmpty(currentPasswordText)) {
            currentPassword.setError(getString(R.string.please_enter_current_password));
            currentPassword.requestFocus();
        } else if (TextUtils.isEmpty(newPasswordText)) {
            newPassword.setError(getString(R.string.please_enter_new_password));
            newPassword.requestFocus();
        } else if (newPasswordText.length() < 6) {
            newPassword.setError(getString(R.string.password_is_too_short));
            newPassword.requestFocus();
        } else {

            progressLayout.switchState(ProgressLayout.State.PROGRESS);

            // Arguments are the current password, then the new one. Unlike the email screens, no
            // profile refresh follows; the result is ignored, and callbacks run on the main thread
            // because they update views.
            addOnDestroyViewSubscription(socialProvider.accountChangePassword(currentPasswordText, newPasswordText)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(result -> {
                        progressLayout.switchState(ProgressLayout.State.CONTENT);
                        closeFragment();
                    }, throwable -> {
                        progressLayout.switchState(ProgressLayout.State.CONTENT);
                        // Any error shows the same alert asking the user to check the current
                        // password.
                        Utils.showAlert(getActivity(), getString(R.string.error_please_check_your_current_password));
                    }));
        }
    }

    @Override
    public String getTitle(Context context) {
        return context.getString(R.string.change_password);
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
