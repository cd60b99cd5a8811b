/*
 * Looks up the bookmarks screen's list, empty-state view and swipe-refresh layout by id in the
 * source view and stores them on the fragment; unbind clears the same three fields.
 */
package com.brivivel.android.app.fragments.bookmarks;

import android.view.View;

import butterknife.ButterKnife;

import com.brivivel.confg1yg6x.R;

public class FeatureBookmarksFragment$$ViewBinder<T extends com.brivivel.android.app.fragments.bookmarks.FeatureBookmarksFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the quoted description if the id is absent; castView converts
    // the view to the field's type.
    view = finder.findRequiredView(source, R.id.recycler_view, "field 'mRecyclerView'");
    target.recyclerView = finder.castView(view, R.id.recycler_view, "field 'mRecyclerView'");
    view = finder.findRequiredView(source, R.id.empty, "field 'mEmptyView'");
    target.emptyView = view;
    view = finder.findRequiredView(source, R.id.swipe_layout, "field 'mSwipeRefreshLayout'");
    target.swipeRefreshLayout = finder.castView(view, R.id.swipe_layout, "field 'mSwipeRefreshLayout'");
  }

  @Override public void unbind(T target) {
    target.recyclerView = null;
    target.emptyView = null;
    target.swipeRefreshLayout = null;
  }
}
