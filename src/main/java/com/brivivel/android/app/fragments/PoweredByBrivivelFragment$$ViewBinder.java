/*
 * Binds PoweredByBrivivelFragment's three contact and demo views, each wired through a debouncing
 * listener to its handler, plus the app id text view.
 */
package com.brivivel.android.app.fragments;

import android.view.View;

import com.brivivel.confg1yg6x.R;

public class PoweredByBrivivelFragment$$ViewBinder<T extends com.brivivel.android.app.fragments.PoweredByBrivivelFragment> implements butterknife.ButterKnife.ViewBinder<T> {
  @Override public void bind(butterknife.ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The three clickable views are stored as plain View without a cast, since only their clicks
    // are used. The description names both the field and the method because one lookup serves
    // both.
    view = finder.findRequiredView(source, R.id.request_a_demo_button, "field 'mRequestADemoButton' and method 'onRequestADemoClick'");
    target.requestDemoButton = view;
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          View clicked
        ) {
          target.onRequestADemoClick();
        }
      });
    view = finder.findRequiredView(source, R.id.contact_us_email_container, "field 'mContactUsEmailContainer' and method 'onContactUsViaEmailClick'");
    target.contactEmailContainer = view;
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          View clicked
        ) {
          target.onContactUsViaEmailClick();
        }
      });
    view = finder.findRequiredView(source, R.id.contact_us_call_container, "field 'mContactUsCallContainer' and method 'onContactUsViaCallClick'");
    target.contactCallContainer = view;
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          View clicked
        ) {
          target.onContactUsViaCallClick();
        }
      });
    view = finder.findRequiredView(source, R.id.app_id, "field 'mAppIDView'");
    // Only the app id view is cast to its field type, TextView, because the fragment sets text on
    // it.
    target.appIdView = finder.castView(view, R.id.app_id, "field 'mAppIDView'");
  }

  /**
   * All four view fields are cleared. The listeners are not removed from their views.
   */
  @Override public void unbind(T target) {
    target.requestDemoButton = null;
    target.contactEmailContainer = null;
    target.contactCallContainer = null;
    target.appIdView = null;
  }
}
