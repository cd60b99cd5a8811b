/*
 * Fills the fragment's view fields by looking up three required child views by id and casting each
 * to its field's type, and reads the timeline margin dimension as a pixel size. Unbinding clears
 * only the three view references, so the pixel margin stays set until the next bind.
 */
package com.brivivel.android.app.fragments.schedule;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.ViewBinder;

import com.brivivel.android.app.widget.ProgressLayout;
import com.brivivel.confg1yg6x.R;

public class SessionPollsFragment$$ViewBinder<T extends SessionPollsFragment> implements ViewBinder<T> {
  /**
   * Each lookup goes through findRequiredView, so a layout lacking any of these ids fails during
   * binding.
   */
  @Override public void bind(Finder finder, T target, Object source) {
    target.recyclerView = (RecyclerView) finder.castView((View) finder.findRequiredView(source, R.id.recycler_view, "field 'mRecyclerView'"), R.id.recycler_view, "field 'mRecyclerView'");
    target.swipeLayout = (SwipeRefreshLayout) finder.castView((View) finder.findRequiredView(source, R.id.swipe_layout, "field 'mSwipeLayout'"), R.id.swipe_layout, "field 'mSwipeLayout'");
    target.progressLayout = (ProgressLayout) finder.castView((View) finder.findRequiredView(source, R.id.progress_layout, "field 'mProgressLayout'"), R.id.progress_layout, "field 'mProgressLayout'");
    // The dimension is converted to whole pixels for the current display density.
    target.timelineMargin = finder.getContext(source).getResources().getDimensionPixelSize(R.dimen.timeline_margin);
  }

  @Override public void unbind(T target) {
    target.recyclerView = null;
    target.swipeLayout = null;
    target.progressLayout = null;
  }
}
