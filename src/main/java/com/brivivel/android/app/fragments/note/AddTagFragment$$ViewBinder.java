/*
 * Binds four views of AddTagFragment's layout into its fields and clears them again. bind looks
 * each id up in the source, failing if one is missing, and casts each view to its field's type
 * except the empty view.
 */
package com.brivivel.android.app.fragments.note;

import android.view.View;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.ViewBinder;

import com.brivivel.confg1yg6x.R;

public class AddTagFragment$$ViewBinder<T extends AddTagFragment> implements ViewBinder<T> {
  @Override public void bind(final Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tag, "field 'mTagView'");
    target.mTagView = finder.castView(view, R.id.tag, "field 'mTagView'");
    view = finder.findRequiredView(source, R.id.suggestions_list, "field 'mListView'");
    target.mListView = finder.castView(view, R.id.suggestions_list, "field 'mListView'");
    view = finder.findRequiredView(source, R.id.empty, "field 'mEmptyView'");
    target.mEmptyView = view;
    view = finder.findRequiredView(source, R.id.empty_text, "field 'mEmptyTextView'");
    target.mEmptyTextView = finder.castView(view, R.id.empty_text, "field 'mEmptyTextView'");
  }

  /**
   * Nulls every field set in bind. After this, mTagView is null, which the fragment's delayed
   * keyboard task checks for.
   */
  @Override public void unbind(T target) {
    target.mTagView = null;
    target.mListView = null;
    target.mEmptyView = null;
    target.mEmptyTextView = null;
  }
}
