/*
 * Finds the search fragment's list and empty-text views in the source by id, casts them and stores
 * them on the target fragment; unbind clears both references again.
 */
package com.brivivel.android.app.fragments.slidingmenu;

import android.view.View;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.ViewBinder;

import com.brivivel.confg1yg6x.R;

public class SearchFragment$$ViewBinder<T extends SearchFragment> implements ViewBinder<T> {
  @Override public void bind(final Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails instead of returning null when the id is missing, so the layout must
    // contain both ids.
    view = finder.findRequiredView(source, R.id.list, "field 'mListView'");
    target.listView = finder.castView(view, R.id.list, "field 'mListView'");
    view = finder.findRequiredView(source, R.id.empty_text, "field 'mEmptyTextView'");
    target.emptyTextView = finder.castView(view, R.id.empty_text, "field 'mEmptyTextView'");
  }

  /**
   * Nulling the fields stops the fragment from holding views after they are unbound.
   */
  @Override public void unbind(T target) {
    target.listView = null;
    target.emptyTextView = null;
  }
}
