/*
 * Wires ProfileInformationFragment's five view fields to views found by id in the bound source,
 * and reads the header avatar size in pixels from resources. bind fills the fields and avatarSize;
 * unbind nulls the five view references but leaves avatarSize, which is a plain int.
 */
package com.brivivel.android.app.fragments.profiles;

import android.view.View;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.ViewBinder;

import com.brivivel.confg1yg6x.R;

@SuppressWarnings({"UnnecessaryLocalVariable", "ConstantConditions"})
public class ProfileInformationFragment$$ViewBinder<T extends ProfileInformationFragment> implements ViewBinder<T> {
    @Override
    public void bind(Finder finder, final T target, Object source) {
        View view;
        // findRequiredView throws if the id is absent from the source. The quoted field label only
        // feeds that error message, so a layout missing any of these ids fails at bind time.
        view = finder.findRequiredView(source, R.id.photo_image_view, "field 'mPhotoImageView'");
        target.avatarImage = finder.castView(view, R.id.photo_image_view, "field 'mPhotoImageView'");
        view = finder.findRequiredView(source, R.id.name_text_view, "field 'mNameTextView'");
        target.nameText = finder.castView(view, R.id.name_text_view, "field 'mNameTextView'");
        view = finder.findRequiredView(source, R.id.position_text_view, "field 'mPositionTextView'");
        target.positionText = finder.castView(view, R.id.position_text_view, "field 'mPositionTextView'");
        view = finder.findRequiredView(source, R.id.company_text_view, "field 'mCompanyTextView'");
        target.companyText = finder.castView(view, R.id.company_text_view, "field 'mCompanyTextView'");
        view = finder.findRequiredView(source, R.id.message_text_view, "field 'mMessageTextView'");
        target.messageText = finder.castView(view, R.id.message_text_view, "field 'mMessageTextView'");
        target.avatarSize = finder.getContext(source).getResources().getDimensionPixelSize(R.dimen.header_avatar_size);
    }

    @Override
    public void unbind(T target) {
        target.avatarImage = null;
        target.nameText = null;
        target.positionText = null;
        target.companyText = null;
        target.messageText = null;
    }
}
