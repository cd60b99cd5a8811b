/*
 * Looks up the swipe layout, recycler view and empty-state view in the fragment's layout and
 * stores them in the fragment's fields. It clears them again on unbind so the fragment keeps no
 * view references once its view is gone.
 */
package com.brivivel.android.app.fragments.bookmarks;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife;


import com.brivivel.confg1yg6x.R;

public class BookmarkByEventFragment$$ViewBinder<T extends BookmarkByEventFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.castView((View) finder.findRequiredView(source, R.id.swipe_layout, "field 'mSwipeRefreshLayout'"), R.id.swipe_layout, "field 'mSwipeRefreshLayout'");
    target.swipeRefreshLayout = (SwipeRefreshLayout) view;
    view = finder.castView((View) finder.findRequiredView(source, R.id.recycler_view, "field 'mRecyclerView'"), R.id.recycler_view, "field 'mRecyclerView'");
    target.recyclerView = (RecyclerView) view;
    // The empty-state view is only shown or hidden, so it is stored as a plain View without a type
    // check.
    view = (View) finder.findRequiredView(source, R.id.no_bookmarks, "field 'mEmptyView'");
    target.emptyView = view;
  }

  @Override public void unbind(T target) {
    target.swipeRefreshLayout = null;
    target.recyclerView = null;
    target.emptyView = null;
  }
}
