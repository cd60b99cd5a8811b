/*
 * Wires ProfileTagsFragment's location and bio text views, tag flow layout and address row to
 * views found by id in the bound source; unbind nulls all four. Binding fails at once if any id is
 * missing, and the quoted field label is used only in that error.
 */
package com.brivivel.android.app.fragments.profiles;

import android.view.View;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.ViewBinder;

import com.brivivel.confg1yg6x.R;

@SuppressWarnings({"UnnecessaryLocalVariable", "ConstantConditions"})
public class ProfileTagsFragment$$ViewBinder<T extends ProfileTagsFragment> implements ViewBinder<T> {
    @Override
    public void bind(Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.location_text_view, "field 'mLocationTextView'");
        target.locationText = finder.castView(view, R.id.location_text_view, "field 'mLocationTextView'");
        view = finder.findRequiredView(source, R.id.bio_text_view, "field 'mBioTextView'");
        target.bioText = finder.castView(view, R.id.bio_text_view, "field 'mBioTextView'");
        view = finder.findRequiredView(source, R.id.tags_layout, "field 'mTagsLayout'");
        target.tagsLayout = finder.castView(view, R.id.tags_layout, "field 'mTagsLayout'");
        view = finder.findRequiredView(source, R.id.address_layout, "field 'mAddressLayout'");
        target.addressLayout = finder.castView(view, R.id.address_layout, "field 'mAddressLayout'");
    }

    @Override
    public void unbind(T target) {
        target.locationText = null;
        target.bioText = null;
        target.tagsLayout = null;
        target.addressLayout = null;
    }
}
