/*
 * Connects the views of a TimeLineFragment layout to the fragment's fields, hooks the two post
 * buttons to its sendMessage and sendPhoto methods, and loads a margin size and a drawable from
 * resources. bind must run on the inflated layout before the fragment touches these fields. unbind
 * clears the view fields again but leaves the two resource values set.
 */
package com.brivivel.android.app.fragments;

import android.content.res.Resources;
import android.view.View;

import butterknife.ButterKnife;

import com.brivivel.confg1yg6x.R;

public class TimeLineFragment$$ViewBinder<T extends TimeLineFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each lookup is required, so a layout missing any of these ids fails here instead of leaving
    // a null field; the quoted text only names the field in that failure message.
    view = finder.findRequiredView(source, R.id.failed_posts_layout, "field 'mFailedPostsLayout'");
    target.failedPostsLayout = finder.castView(view, R.id.failed_posts_layout, "field 'mFailedPostsLayout'");
    view = finder.findRequiredView(source, R.id.swipe_layout, "field 'mSwipeRefreshLayout'");
    target.swipeRefreshLayout = finder.castView(view, R.id.swipe_layout, "field 'mSwipeRefreshLayout'");
    view = finder.findRequiredView(source, R.id.recycler_view, "field 'mRecyclerView'");
    target.recyclerView = finder.castView(view, R.id.recycler_view, "field 'mRecyclerView'");
    view = finder.findRequiredView(source, R.id.new_items_button, "field 'mNewItemsButton'");
    target.newItemsButton = finder.castView(view, R.id.new_items_button, "field 'mNewItemsButton'");
    view = finder.findRequiredView(source, R.id.timeline_fab, "field 'mActionMenu'");
    target.actionMenu = finder.castView(view, R.id.timeline_fab, "field 'mActionMenu'");
    view = finder.findRequiredView(source, R.id.progress_layout, "field 'mProgressLayout'");
    target.progressLayout = finder.castView(view, R.id.progress_layout, "field 'mProgressLayout'");
    view = finder.findRequiredView(source, R.id.post_message_button, "method 'sendMessage'");
    // The debouncing listener drops a click that arrives right after another one, so a quick
    // double tap does not run sendMessage twice.
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override public void doClick(
        android.view.View p0
      ) {
        target.sendMessage();
      }
    });
    view = finder.findRequiredView(source, R.id.post_photo_button, "method 'sendPhoto'");
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override public void doClick(
        android.view.View p0
      ) {
        target.sendPhoto();
      }
    });
    // Resource values are read through the source's context; the fragment later wraps and tints
    // this drawable in onViewCreated.
    Resources res = finder.getContext(source).getResources();
    target.timelineMargin = res.getDimensionPixelSize(R.dimen.timeline_margin);
    target.newItemsBackground = res.getDrawable(R.drawable.bg_new_items);
  }

  @Override public void unbind(T target) {
    target.failedPostsLayout = null;
    target.swipeRefreshLayout = null;
    target.recyclerView = null;
    target.newItemsButton = null;
    target.actionMenu = null;
    target.progressLayout = null;
  }
}
