/*
 * Binder for ChangeEmailFragment: bind assigns progressLayout, currentPassword and newEmail from
 * the source view, and unbind sets those three fields back to null so the fragment keeps no views
 * after teardown.
 */
package com.brivivel.android.app.fragments.profile;

import android.view.View;

import butterknife.ButterKnife;

import com.brivivel.config.R;

/**
 * Binds the progress layout and both inputs by id and routes the change_password button to
 * onChangeEmailClicked.
 */
public class ChangeEmailFragment$$ViewBinder<T extends com.brivivel.android.app.fragments.profile.ChangeEmailFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each findRequiredView fails with the quoted description if its id is absent from the layout;
    // castView then converts the view to the field's declared type.
    view = finder.findRequiredView(source, R.id.progress_layout, "field 'mProgressLayout'");
    target.progressLayout = finder.castView(view, R.id.progress_layout, "field 'mProgressLayout'");
    view = finder.findRequiredView(source, R.id.current_password, "field 'currentPassword'");
    target.currentPassword = finder.castView(view, R.id.current_password, "field 'currentPassword'");
    view = finder.findRequiredView(source, R.id.new_email, "field 'newEmail'");
    target.newEmail = finder.castView(view, R.id.new_email, "field 'newEmail'");
    view = finder.findRequiredView(source, R.id.change_password, "method 'onChangeEmailClicked'");
    view.setOnClickListener(new View.OnClickListener() { public void onClick(View view) {
      target.onChangeEmailClicked();
    }});
  }

  @Override
  public void unbind(T target) {
    target.progressLayout = null;
    target.currentPassword = null;
    target.newEmail = null;
  }
}
