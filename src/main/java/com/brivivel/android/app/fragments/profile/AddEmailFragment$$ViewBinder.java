/*
 * Wires an AddEmailFragment to its inflated layout. bind looks up the email and password inputs
 * and the progress layout by resource id, stores them in the fragment's fields, and makes the
 * add-email button call onAddEmailClick; unbind clears the three fields again. Each lookup is
 * required, so a layout missing any of these ids fails at bind time with the quoted description in
 * the message.
 */
package com.brivivel.android.app.fragments.profile;

import android.view.View;

import butterknife.ButterKnife;

import com.brivivel.config.R;

public class AddEmailFragment$$ViewBinder<T extends com.brivivel.android.app.fragments.profile.AddEmailFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.email_edit_text, "field 'mEmailEditText'");
    target.emailEditText = finder.castView(view, R.id.email_edit_text, "field 'mEmailEditText'");
    view = finder.findRequiredView(source, R.id.password_edit_text, "field 'mPasswordEditText'");
    target.passwordEditText = finder.castView(view, R.id.password_edit_text, "field 'mPasswordEditText'");
    view = finder.findRequiredView(source, R.id.progress_layout, "field 'mProgressLayout'");
    target.progressLayout = finder.castView(view, R.id.progress_layout, "field 'mProgressLayout'");
    view = finder.findRequiredView(source, R.id.add_email_button, "method 'onAddEmailClick'");
    view.setOnClickListener(new View.OnClickListener() { public void onClick(View view) {
      target.onAddEmailClick();
    }});
  }

  @Override
  public void unbind(T target) {
    target.emailEditText = null;
    target.passwordEditText = null;
    target.progressLayout = null;
  }
}
