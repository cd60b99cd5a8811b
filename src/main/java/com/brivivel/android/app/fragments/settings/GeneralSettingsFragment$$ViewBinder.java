/*
 * Binds the settings layout's views to a GeneralSettingsFragment. bind looks up each required view
 * by id, stores three of them in the fragment's fields and attaches click listeners that call the
 * fragment's navigation and logout methods. unbind clears those fields so the fragment keeps no
 * views after they are released.
 */
package com.brivivel.android.app.fragments.settings;

import android.view.View;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.ViewBinder;

import com.brivivel.confg1yg6x.R;

public class GeneralSettingsFragment$$ViewBinder<T extends GeneralSettingsFragment> implements ViewBinder<T> {
  @Override public void bind(final Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails if the id is absent from the source, and the quoted text only labels
    // that failure.
    view = finder.findRequiredView(source, R.id.logout, "field 'mLogout' and method 'onLogoutClick'");
    target.logoutView = (android.view.View) view;
    view.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        target.showLogoutConfirmation();
      }
    });
    view = finder.findRequiredView(source, R.id.private_messages_switch, "field 'privateMessagesSwitch'");
    // castView converts the found view to the field's type and fails with the same label if the
    // type does not match.
    target.privateMessagesSwitch = finder.castView(view, R.id.private_messages_switch, "field 'privateMessagesSwitch'");
    view = finder.findRequiredView(source, R.id.profile_email_pswd_edit_settings, "field 'changeEmailPasswd'");
    target.changeEmailPasswdView = finder.castView(view, R.id.profile_email_pswd_edit_settings, "field 'changeEmailPasswd'");
    view = finder.findRequiredView(source, R.id.private_policy, "method 'openPrivatePolicy'");
    view.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        target.openPrivacyPolicy();
      }
    });
    view = finder.findRequiredView(source, R.id.terms_of_services, "method 'openTermsOfServices'");
    view.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        target.openTermsOfServices();
      }
    });
    view = finder.findRequiredView(source, R.id.profile_edit_settings, "method 'onEditProfile'");
    view.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        target.openEditProfile();
      }
    });
    view = finder.findRequiredView(source, R.id.notifications_settings, "method 'onEditNotifications'");
    view.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        target.openNotificationSettings();
      }
    });
  }

  /**
   * Only the three stored views are cleared; the click listeners stay attached to the views
   * themselves.
   */
  @Override public void unbind(T target) {
    target.logoutView = null;
    target.privateMessagesSwitch = null;
    target.changeEmailPasswdView = null;
  }
}
