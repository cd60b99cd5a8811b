/*
 * Binds the social panel layout to a SocialPanelFragment. It finds the container and four switch
 * views by id, stores them on the fragment's package-visible fields, and clears those fields again
 * on unbind.
 */
package com.brivivel.android.app.fragments.settings;

import android.view.View;

import butterknife.ButterKnife;

import com.brivivel.android.app.widget.SocialConnectSwitch;
import com.brivivel.confg1yg6x.R;

public class SocialPanelFragment$$ViewBinder<T extends SocialPanelFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.social_panel_container, "field 'mButtonsLayout'");
    target.buttonsLayout = finder.castView(view, R.id.social_panel_container, "field 'mButtonsLayout'");
    // The list order is twitter, facebook, google, linked-in. The fragment indexes this list in
    // parallel with its per-network login flags, so reordering these entries changes which flag
    // controls which switch.
    target.socialSwitches = ButterKnife.Finder.listOf(
          (SocialConnectSwitch) finder.findRequiredView(source, R.id.twitter_checkbox, "field 'mSocialSwitches'"),
          (SocialConnectSwitch) finder.findRequiredView(source, R.id.facebook_checkbox, "field 'mSocialSwitches'"),
          (SocialConnectSwitch) finder.findRequiredView(source, R.id.google_checkbox, "field 'mSocialSwitches'"),
          (SocialConnectSwitch) finder.findRequiredView(source, R.id.linked_in_checkbox, "field 'mSocialSwitches'"));
  }

  @Override public void unbind(T target) {
    target.buttonsLayout = null;
    target.socialSwitches = null;
  }
}
