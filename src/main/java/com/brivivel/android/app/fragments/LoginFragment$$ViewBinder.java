/*
 * Binds LoginFragment's form views from the inflated layout into its package-visible fields and
 * routes taps on the sign-up button to validateAndLogin. unbind clears those view fields again.
 */
package com.brivivel.android.app.fragments;

import android.view.View;

import com.brivivel.confg1yg6x.R;

public class LoginFragment$$ViewBinder<T extends com.brivivel.android.app.fragments.LoginFragment> implements butterknife.ButterKnife.ViewBinder<T> {
  /**
   * Each findRequiredView call fails with the quoted description if the id is missing from the
   * layout, so every id here must exist in fragment_login.
   */
  @Override public void bind(butterknife.ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.progress_layout, "field 'mProgressLayout'");
    target.progressLayout = finder.castView(view, R.id.progress_layout, "field 'mProgressLayout'");
    view = finder.findRequiredView(source, R.id.email_edit_text, "field 'emailEditText'");
    target.emailEditText = finder.castView(view, R.id.email_edit_text, "field 'emailEditText'");
    view = finder.findRequiredView(source, R.id.password_edit_text, "field 'passwordEditText'");
    target.passwordEditText = finder.castView(view, R.id.password_edit_text, "field 'passwordEditText'");
    view = finder.findRequiredView(source, R.id.forgot_password_text_view, "field 'forgotPasswordTextView'");
    target.forgotPasswordTextView = finder.castView(view, R.id.forgot_password_text_view, "field 'forgotPasswordTextView'");
    // The debouncing listener filters closely repeated taps, so a quick double tap does not start
    // two login requests.
    view = finder.findRequiredView(source, R.id.sign_up_button, "method 'signin'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          View clicked
        ) {
          target.validateAndLogin();
        }
      });
  }

  /**
   * Only the four view fields are cleared, so the fragment holds no view references after unbind.
   * The click listener set in bind is left on its view.
   */
  @Override public void unbind(T target) {
    target.progressLayout = null;
    target.emailEditText = null;
    target.passwordEditText = null;
    target.forgotPasswordTextView = null;
  }
}
