/*
 * Looks up three required views by id in the source and stores them in the fragment's fields,
 * casting the list and swipe views to the field types. unbind clears the same three fields. The
 * quoted descriptions are only used in failure messages when a view is missing.
 */
package com.brivivel.android.app.fragments.guide;

import android.view.View;

import butterknife.ButterKnife;

import com.brivivel.confg1yg6x.R;

public class MapListFragment$$ViewBinder<T extends com.brivivel.android.app.fragments.guide.MapListFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.recycler_view, "field 'mRecyclerView'");
    target.recyclerView = finder.castView(view, R.id.recycler_view, "field 'mRecyclerView'");
    view = finder.findRequiredView(source, R.id.swipe_layout, "field 'mSwipeRefreshLayout'");
    target.swipeRefreshLayout = finder.castView(view, R.id.swipe_layout, "field 'mSwipeRefreshLayout'");
    view = finder.findRequiredView(source, R.id.no_content, "field 'mNoContentTextView'");
    // No cast is needed here because noContentView is declared as a plain View.
    target.noContentView = view;
  }

  /**
   * Clearing the fields lets the fragment drop its view references once its view is gone.
   */
  @Override public void unbind(T target) {
    target.recyclerView = null;
    target.swipeRefreshLayout = null;
    target.noContentView = null;
  }
}
