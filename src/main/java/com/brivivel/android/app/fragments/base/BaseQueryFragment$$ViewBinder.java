/*
 * Finds the list, the swipe-refresh layout and the progress layout by id in the given source,
 * casts each to its field's type and assigns it to the fragment; unbind sets all three fields back
 * to null. A missing id makes findRequiredView throw, so every layout bound this way must hold all
 * three views.
 */
package com.brivivel.android.app.fragments.base;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;

import butterknife.ButterKnife;

import com.brivivel.android.app.widget.ProgressLayout;
import com.brivivel.confg1yg6x.R;

public class BaseQueryFragment$$ViewBinder<T extends BaseQueryFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.castView((View) finder.findRequiredView(source, R.id.list, "field 'mListView'"), R.id.list, "field 'mListView'");
    target.listView = (ListView) view;
    view = finder.castView((View) finder.findRequiredView(source, R.id.swipe_layout, "field 'mSwipeRefreshLayout'"), R.id.swipe_layout, "field 'mSwipeRefreshLayout'");
    target.swipeRefreshLayout = (SwipeRefreshLayout) view;
    view = finder.castView((View) finder.findRequiredView(source, R.id.progress_layout, "field 'mProgressLayout'"), R.id.progress_layout, "field 'mProgressLayout'");
    target.progressLayout = (ProgressLayout) view;
  }

  /**
   * Drops the fragment's references to the views once the binding is released.
   */
  @Override public void unbind(T target) {
    target.listView = null;
    target.swipeRefreshLayout = null;
    target.progressLayout = null;
  }
}
