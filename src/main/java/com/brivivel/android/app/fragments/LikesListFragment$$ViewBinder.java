/*
 * Copies the swipe layout and the recycler view, found by resource id in the source, into the
 * fragment's fields, and unbind clears both fields again so the fragment no longer holds the
 * views.
 */
package com.brivivel.android.app.fragments;

import android.view.View;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.ViewBinder;

import com.brivivel.confg1yg6x.R;

public class LikesListFragment$$ViewBinder<T extends LikesListFragment> implements ViewBinder<T> {
  @Override public void bind(Finder finder, final T target, Object source) {

    View view;
    // The quoted text names the field in the error ButterKnife raises when a required view id is
    // absent.
    view = finder.findRequiredView(source, R.id.swipe_layout, "field 'mSwipeRefreshLayout'");
    target.mSwipeRefreshLayout = finder.castView(view, R.id.swipe_layout, "field 'mSwipeRefreshLayout'");
    view = finder.findRequiredView(source, R.id.recycler_view, "field 'mRecyclerView'");
    target.mRecyclerView = finder.castView(view, R.id.recycler_view, "field 'mRecyclerView'");
  }

  @Override public void unbind(T target) {

    target.mSwipeRefreshLayout = null;
    target.mRecyclerView = null;
  }
}
