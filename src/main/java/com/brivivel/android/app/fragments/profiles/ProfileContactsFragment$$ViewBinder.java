/*
 * Attaches the contacts page's views to the fields of a ProfileContactsFragment, and detaches them
 * again. bind looks up each view by id in the source, then gathers the eight buttons into
 * fieldViews. unbind sets every field back to null, so the fragment holds no views once they are
 * gone. bind must run before the fragment reads any of these fields.
 */
package com.brivivel.android.app.fragments.profiles;

import android.view.View;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.ViewBinder;

import com.brivivel.confg1yg6x.R;

/**
 * Binds the contact and social buttons of the contacts page; fieldViews lists them in the order
 * they sit in the flow layout.
 */
public class ProfileContactsFragment$$ViewBinder<T extends ProfileContactsFragment> implements ViewBinder<T> {
    @Override
    public void bind(Finder finder, final T target, Object source) {
        // findRequiredView throws, naming the quoted field, when the id is missing from the
        // layout, so after bind each field is non-null.
        target.phoneButton = finder.findRequiredView(source, R.id.profile_phone_btn, "field 'phoneButton'");
        target.emailButton = finder.findRequiredView(source, R.id.profile_email_btn, "field 'emailButton'");
        target.websiteButton = finder.findRequiredView(source, R.id.profile_website_btn, "field 'websiteButton'");
        target.twitterButton = finder.findRequiredView(source, R.id.profile_twitter_btn, "field 'twitterButton'");
        target.linkedinButton = finder.findRequiredView(source, R.id.profile_linkedin_btn, "field 'linkedinButton'");
        target.googleButton = finder.findRequiredView(source, R.id.profile_google_btn, "field 'googleButton'");
        target.facebookButton = finder.findRequiredView(source, R.id.profile_facebook_btn, "field 'facebookButton'");
        target.saveContactButton = finder.findRequiredView(source, R.id.contact_save_btn, "field 'saveContactButton'");
        target.contactsLayout = finder.findRequiredView(source, R.id.profile_contacts_layout, "field 'contactsLayout'");
        // The list is built from the fields set just above, so it must come after them;
        // contactsLayout is the container, not a button, and stays out of it.
        target.fieldViews = Finder.<View>listOf(target.phoneButton, target.emailButton, target.websiteButton,
                target.twitterButton, target.linkedinButton, target.googleButton, target.facebookButton,
                target.saveContactButton);
    }

    @Override
    public void unbind(T target) {
        target.phoneButton = null;
        target.emailButton = null;
        target.websiteButton = null;
        target.twitterButton = null;
        target.linkedinButton = null;
        target.googleButton = null;
        target.facebookButton = null;
        target.saveContactButton = null;
        target.contactsLayout = null;
        // The list holds the same views as the single fields, so it is cleared as well.
        target.fieldViews = null;
    }
}
