/*
 * Looks up the two required text views by id in the given source, casts each and stores it on the
 * fragment's fields; unbind sets both fields back to null. findRequiredView throws when an id is
 * missing, so any layout bound this way must contain both views.
 */
package com.brivivel.android.app.fragments.base;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.brivivel.confg1yg6x.R;

public class AbstractFeatureFragment$$ViewBinder<T extends AbstractFeatureFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.castView((View) finder.findRequiredView(source, R.id.empty_text, "field 'mEmptyTextView'"), R.id.empty_text, "field 'mEmptyTextView'");
    target.emptyTextView = (TextView) view;
    view = finder.castView((View) finder.findRequiredView(source, R.id.no_content, "field 'mNoContentTextView'"), R.id.no_content, "field 'mNoContentTextView'");
    target.noContentTextView = (TextView) view;
  }

  @Override public void unbind(T target) {
    target.emptyTextView = null;
    target.noContentTextView = null;
  }
}
