/*
 * Butter Knife binder that fills the fragment's two notification switches: bind finds each view in
 * source by id and casts it into the target's package-private field, and unbind clears both fields
 * so the fragment holds no view references once its view is gone.
 */
package com.brivivel.android.app.fragments.settings;

import android.support.v7.widget.SwitchCompat;
import android.view.View;

import butterknife.ButterKnife;

import com.brivivel.confg1yg6x.R;

public class NotificationSettingsFragment$$ViewBinder<T extends NotificationSettingsFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The description string names the field in the error raised when the id is not in the layout.
    view = (View) finder.findRequiredView(source, R.id.push_notifications_switch, "field 'pushNotificationsSwitch'");
    target.pushNotificationsSwitch = (SwitchCompat) finder.castView(view, R.id.push_notifications_switch, "field 'pushNotificationsSwitch'");
    view = (View) finder.findRequiredView(source, R.id.sounds_switch, "field 'soundsSwitch'");
    target.soundsSwitch = (SwitchCompat) finder.castView(view, R.id.sounds_switch, "field 'soundsSwitch'");
  }

  @Override public void unbind(T target) {
    target.pushNotificationsSwitch = null;
    target.soundsSwitch = null;
  }
}
