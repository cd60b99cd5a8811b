/*
 * Binds the fragment's progress layout: bind finds the required progress_layout view in the
 * source, casts it and stores it in the target's progressLayout field, and unbind sets that field
 * back to null.
 */
package com.brivivel.android.app.fragments.settings;

import android.view.View;

import butterknife.ButterKnife;

import com.brivivel.android.app.widget.ProgressLayout;
import com.brivivel.confg1yg6x.R;

public class EventBadgeSettingsFragment$$ViewBinder<T extends EventBadgeSettingsFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.progress_layout, "field 'mProgressLayout'");
    target.progressLayout = finder.castView(view, R.id.progress_layout, "field 'mProgressLayout'");
  }

  @Override
  public void unbind(final T target) {
    target.progressLayout = null;
  }
}
