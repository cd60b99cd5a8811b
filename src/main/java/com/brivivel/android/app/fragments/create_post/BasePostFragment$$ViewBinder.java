/*
 * Binder used by ButterKnife: bind looks up each view by id in the source, with the field name as
 * the description for a failed lookup, and casts it into the fragment's field. unbind clears the
 * same four fields so that a fragment whose view is gone holds no views.
 */
package com.brivivel.android.app.fragments.create_post;

import android.widget.CheckBox;

import butterknife.ButterKnife;

import com.brivivel.confg1yg6x.R;

import java.util.Arrays;

/**
 * Binds the composer's text, photo preview, progress layout and the three social network boxes.
 */
public class BasePostFragment$$ViewBinder<T extends BasePostFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    target.messageText = finder.castView(finder.findRequiredView(source, R.id.message_text, "field 'messageText'"),
        R.id.message_text, "field 'messageText'");
    target.photoPreview = finder.castView(finder.findRequiredView(source, R.id.photo_preview, "field 'photoPreview'"),
        R.id.photo_preview, "field 'photoPreview'");
    target.progressLayout = finder.castView(finder.findRequiredView(source, R.id.progress_layout, "field 'progressLayout'"),
        R.id.progress_layout, "field 'progressLayout'");
    // Arrays.asList gives a fixed-size list in the order twitter, facebook, LinkedIn; adding to it
    // or removing from it throws.
    target.socialCheckBoxes = Arrays.asList(
        finder.<CheckBox>castView(finder.findRequiredView(source, R.id.twitter_checkbox, "field 'socialCheckBoxes'"),
            R.id.twitter_checkbox, "field 'socialCheckBoxes'"),
        finder.<CheckBox>castView(finder.findRequiredView(source, R.id.facebook_checkbox, "field 'socialCheckBoxes'"),
            R.id.facebook_checkbox, "field 'socialCheckBoxes'"),
        finder.<CheckBox>castView(finder.findRequiredView(source, R.id.linked_in_checkbox, "field 'socialCheckBoxes'"),
            R.id.linked_in_checkbox, "field 'socialCheckBoxes'"));
  }

  /**
   * Must clear every field that bind sets.
   */
  @Override public void unbind(T target) {
    target.messageText = null;
    target.photoPreview = null;
    target.progressLayout = null;
    target.socialCheckBoxes = null;
  }
}
