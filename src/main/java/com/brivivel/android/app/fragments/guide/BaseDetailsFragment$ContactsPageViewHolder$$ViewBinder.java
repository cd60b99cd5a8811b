/*
 * Connects a ContactsPageViewHolder to the contacts header page. Each contact and social button,
 * and the flow layout that holds them, is looked up by id, cast and stored, and allViews gathers
 * eight buttons into one array. BaseDetailsFragment walks that array in order to count the visible
 * buttons and to pick where the flow layout starts a second row, so the array order decides which
 * button breaks the row.
 */
package com.brivivel.android.app.fragments.guide;

import android.view.View;

import butterknife.ButterKnife;

import com.brivivel.confg1yg6x.R;

public class BaseDetailsFragment$ContactsPageViewHolder$$ViewBinder<T extends BaseDetailsFragment.ContactsPageViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Every id here is required, so a page missing any of them makes bind fail.
    view = finder.findRequiredView(source, R.id.phone_button, "field 'mPhoneButton'");
    target.mPhoneButton = finder.castView(view, R.id.phone_button, "field 'mPhoneButton'");
    view = finder.findRequiredView(source, R.id.email_button, "field 'mEmailButton'");
    target.mEmailButton = finder.castView(view, R.id.email_button, "field 'mEmailButton'");
    view = finder.findRequiredView(source, R.id.website_button, "field 'mWebsiteButton'");
    target.mWebsiteButton = finder.castView(view, R.id.website_button, "field 'mWebsiteButton'");
    view = finder.findRequiredView(source, R.id.twitter_button, "field 'mTwitterButton'");
    target.mTwitterButton = finder.castView(view, R.id.twitter_button, "field 'mTwitterButton'");
    view = finder.findRequiredView(source, R.id.google_plus_button, "field 'mGoogleButton'");
    target.mGoogleButton = finder.castView(view, R.id.google_plus_button, "field 'mGoogleButton'");
    view = finder.findRequiredView(source, R.id.facebook_button, "field 'mFacebookButton'");
    target.mFacebookButton = finder.castView(view, R.id.facebook_button, "field 'mFacebookButton'");
    view = finder.findRequiredView(source, R.id.linked_in_button, "field 'mLinkedInButton'");
    target.mLinkedInButton = finder.castView(view, R.id.linked_in_button, "field 'mLinkedInButton'");
    view = finder.findRequiredView(source, R.id.social_panel_container, "field 'mFlowLayout'");
    target.mFlowLayout = finder.castView(view, R.id.social_panel_container, "field 'mFlowLayout'");
    // The buttons are looked up a second time for the array, so each entry is the same instance as
    // its field. The vcard button appears only here and has no field, so the fragment's bindItem
    // never changes its visibility.
    target.allViews = ButterKnife.Finder.arrayOf(new View[]{
        (View) finder.findRequiredView(source, R.id.facebook_button, "field 'allViews'"),
        (View) finder.findRequiredView(source, R.id.twitter_button, "field 'allViews'"),
        (View) finder.findRequiredView(source, R.id.linked_in_button, "field 'allViews'"),
        (View) finder.findRequiredView(source, R.id.google_plus_button, "field 'allViews'"),
        (View) finder.findRequiredView(source, R.id.phone_button, "field 'allViews'"),
        (View) finder.findRequiredView(source, R.id.email_button, "field 'allViews'"),
        (View) finder.findRequiredView(source, R.id.website_button, "field 'allViews'"),
        (View) finder.findRequiredView(source, R.id.vcard_button, "field 'allViews'")});
  }

  @Override public void unbind(T target) {
    target.mPhoneButton = null;
    target.mEmailButton = null;
    target.mWebsiteButton = null;
    target.mTwitterButton = null;
    target.mGoogleButton = null;
    target.mFacebookButton = null;
    target.mLinkedInButton = null;
    target.mFlowLayout = null;
    target.allViews = null;
  }
}
