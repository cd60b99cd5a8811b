/*
 * Connects an InfoPageViewHolder to the info header page. Four views are looked up by id and cast,
 * and two resource values are read from the source's resources: the avatar size in pixels and the
 * wide placeholder drawable. unbind clears only the four views, so avatarSize and
 * placeholderDrawable keep their values.
 */
package com.brivivel.android.app.fragments.guide;

import android.content.res.Resources;
import android.view.View;

import butterknife.ButterKnife;

import com.brivivel.confg1yg6x.R;

public class BaseDetailsFragment$InfoPageViewHolder$$ViewBinder<T extends BaseDetailsFragment.InfoPageViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.photo_image_view, "field 'mPhotoImageView'");
    target.mPhotoImageView = finder.castView(view, R.id.photo_image_view, "field 'mPhotoImageView'");
    view = finder.findRequiredView(source, R.id.name_text_view, "field 'mNameTextView'");
    target.mNameTextView = finder.castView(view, R.id.name_text_view, "field 'mNameTextView'");
    view = finder.findRequiredView(source, R.id.position_text_view, "field 'mPositionTextView'");
    target.mPositionTextView = finder.castView(view, R.id.position_text_view, "field 'mPositionTextView'");
    view = finder.findRequiredView(source, R.id.company_text_view, "field 'mCompanyTextView'");
    target.mCompanyTextView = finder.castView(view, R.id.company_text_view, "field 'mCompanyTextView'");
    Resources res;
    res = finder.getContext(source).getResources();

    // getDimensionPixelSize rounds the dimension to whole pixels. The holder uses this one value
    // as both width and height when it resizes a loaded photo.
    target.avatarSize = res.getDimensionPixelSize(R.dimen.header_avatar_size);
    target.placeholderDrawable = res.getDrawable(R.drawable.wide_guide_placeholder);
  }

  @Override public void unbind(T target) {
    target.mPhotoImageView = null;
    target.mNameTextView = null;
    target.mPositionTextView = null;
    target.mCompanyTextView = null;
  }
}
