/*
 * Connects BadgePanelFragment's view fields to views in an inflated layout through ButterKnife,
 * and disconnects them again. bind looks up thirteen views by resource id in the given source and
 * assigns each to a field on the fragment; unbind sets those same thirteen fields back to null.
 * bind must run before the fragment touches any of these fields, and after unbind they hold null
 * until bind runs again.
 */
package com.brivivel.android.app.fragments.settings;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.brivivel.config.R;

import org.apmem.tools.layouts.FlowLayout;

/**
 * Declared generic over subclasses of BadgePanelFragment so one binder can fill the inherited
 * fields of any subclass.
 */
public class BadgePanelFragment$$ViewBinder<T extends BadgePanelFragment> implements ButterKnife.ViewBinder<T> {
    /**
     * findRequiredView fails with an exception if an id is missing from source, so a layout
     * without any of these ids cannot be bound at all; castView then checks the view type. The
     * quoted field names appear only in those error messages and differ from the target field
     * names, so a failure report names a field that does not exist on the fragment.
     */
    @Override
    public void bind(ButterKnife.Finder finder, T target, Object source) {
        target.nameInput = (EditText) finder.castView((View) finder.findRequiredView(source, R.id.name_edit_text, "field 'mNameEditText'"), R.id.name_edit_text, "field 'mNameEditText'");
        target.companyInput = (EditText) finder.castView((View) finder.findRequiredView(source, R.id.company_edit_text, "field 'mCompanyEditText'"), R.id.company_edit_text, "field 'mCompanyEditText'");
        target.positionInput = (EditText) finder.castView((View) finder.findRequiredView(source, R.id.position_edit_text, "field 'mPositionEditText'"), R.id.position_edit_text, "field 'mPositionEditText'");
        target.photoView = (ImageView) finder.castView((View) finder.findRequiredView(source, R.id.avatar_image_view, "field 'mAvatarImageView'"), R.id.avatar_image_view, "field 'mAvatarImageView'");
        // Kept as a plain View, so no castView step is needed here or for tagsContainer; any view
        // type with this id is accepted.
        target.containerView = (View) finder.findRequiredView(source, R.id.add_photo_view, "field 'mAddPhotoView'");
        target.phoneInput = (EditText) finder.castView((View) finder.findRequiredView(source, R.id.phone_edit_text, "field 'mPhoneEditText'"), R.id.phone_edit_text, "field 'mPhoneEditText'");
        target.emailInput = (EditText) finder.castView((View) finder.findRequiredView(source, R.id.email_edit_text, "field 'mEmailEditText'"), R.id.email_edit_text, "field 'mEmailEditText'");
        target.websiteInput = (EditText) finder.castView((View) finder.findRequiredView(source, R.id.website_edit_text, "field 'mWebsiteEditText'"), R.id.website_edit_text, "field 'mWebsiteEditText'");
        target.addressInput = (EditText) finder.castView((View) finder.findRequiredView(source, R.id.location_edit_text, "field 'mLocationEditText'"), R.id.location_edit_text, "field 'mLocationEditText'");
        target.bioInput = (EditText) finder.castView((View) finder.findRequiredView(source, R.id.bio_edit_text, "field 'mBioEditText'"), R.id.bio_edit_text, "field 'mBioEditText'");
        target.headerText = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.bio_limit_text_view, "field 'bioLimitTextView'"), R.id.bio_limit_text_view, "field 'bioLimitTextView'");
        target.tagsContainer = (View) finder.findRequiredView(source, R.id.interests_layout, "field 'mInterestsLayout'");
        // Requires the view with this id to be an org.apmem FlowLayout; any other type fails in
        // castView.
        target.tagsLayout = (FlowLayout) finder.castView((View) finder.findRequiredView(source, R.id.interests_tags_layout, "field 'mInterestsTagsLayout'"), R.id.interests_tags_layout, "field 'mInterestsTagsLayout'");
    }

    /**
     * Clears exactly the fields bind set, so the fragment keeps no references to the views once it
     * lets go of its layout.
     */
    @Override
    public void unbind(T target) {
        target.nameInput = null;
        target.companyInput = null;
        target.positionInput = null;
        target.photoView = null;
        target.containerView = null;
        target.phoneInput = null;
        target.emailInput = null;
        target.websiteInput = null;
        target.addressInput = null;
        target.bioInput = null;
        target.headerText = null;
        target.tagsContainer = null;
        target.tagsLayout = null;
    }
}
