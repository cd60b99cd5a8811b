/*
 * Binds the icon and title views of a document row into a DocumentViewHolder by id, and unbind
 * clears both fields again.
 */
package com.brivivel.android.app.adapters.guide;

import android.view.View;

import butterknife.ButterKnife;

import com.brivivel.confg1yg6x.R;

/**
 * ButterKnife 7 binder of a document row (no ButterKnife processor runs in this build).
 */
public class DocumentsAdapter$DocumentViewHolder$$ViewBinder<T extends DocumentsAdapter.DocumentViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails when the id is missing from the row, and the quoted field name goes
    // into that error's text.
    view = finder.findRequiredView(source, R.id.icon_image_view, "field 'mIconImageView'");
    target.mIconImageView = finder.castView(view, R.id.icon_image_view, "field 'mIconImageView'");
    view = finder.findRequiredView(source, R.id.title_text_view, "field 'mTitleTextView'");
    target.mTitleTextView = finder.castView(view, R.id.title_text_view, "field 'mTitleTextView'");
  }

  @Override public void unbind(T target) {
    target.mIconImageView = null;
    target.mTitleTextView = null;
  }
}
