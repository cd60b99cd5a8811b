/*
 * Connects a BaseDetailsFragment to its inflated layout. bind looks up each required view by id in
 * the source, casts it to the field's type and stores it on the target; unbind clears the same
 * fourteen fields. The three category headings for description, sessions and documents also get a
 * click listener that passes the clicked heading to the fragment's scrollToView. bind must run
 * after the layout is inflated and before any code reads these fields, and after unbind the fields
 * are null again.
 */
package com.brivivel.android.app.fragments.guide;

import android.view.View;

import butterknife.ButterKnife;

import com.brivivel.confg1yg6x.R;

public class BaseDetailsFragment$$ViewBinder<T extends BaseDetailsFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * findRequiredView fails with an error naming the field when an id is absent from source, so
   * every id used here must exist in the layout passed in.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.pager, "field 'mTopViewPager'");
    target.mTopViewPager = finder.castView(view, R.id.pager, "field 'mTopViewPager'");
    view = finder.findRequiredView(source, R.id.rating_layout, "field 'mRatingLayout'");
    // The rating layout is kept as a plain View, so it needs no cast.
    target.mRatingLayout = view;
    view = finder.findRequiredView(source, R.id.description_category_text_view, "field 'mDescriptionCategoryTextView'");
    target.mDescriptionCategoryTextView = finder.castView(view, R.id.description_category_text_view, "field 'mDescriptionCategoryTextView'");
    // The listener goes on the heading found just above. A DebouncingOnClickListener drops a click
    // that follows closely on another, so a double tap scrolls only once.
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View clickedView
        ) {
          target.scrollToView(clickedView);
        }
      });
    view = finder.findRequiredView(source, R.id.sessions_layout, "field 'mSessionsLayout'");
    target.mSessionsLayout = finder.castView(view, R.id.sessions_layout, "field 'mSessionsLayout'");
    view = finder.findRequiredView(source, R.id.sessions_category_text_view, "field 'mSessionsCategoryTextView'");
    target.mSessionsCategoryTextView = finder.castView(view, R.id.sessions_category_text_view, "field 'mSessionsCategoryTextView'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View clickedView
        ) {
          target.scrollToView(clickedView);
        }
      });
    view = finder.findRequiredView(source, R.id.view_pager_indicator, "field 'mViewPagerIndicator'");
    target.mViewPagerIndicator = finder.castView(view, R.id.view_pager_indicator, "field 'mViewPagerIndicator'");
    view = finder.findRequiredView(source, R.id.header_layout, "field 'mHeaderLayout'");
    target.mHeaderLayout = finder.castView(view, R.id.header_layout, "field 'mHeaderLayout'");
    view = finder.findRequiredView(source, R.id.documents_category_text_view, "field 'mDocumentsCategoryTextView'");
    target.mDocumentsCategoryTextView = finder.castView(view, R.id.documents_category_text_view, "field 'mDocumentsCategoryTextView'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View clickedView
        ) {
          target.scrollToView(clickedView);
        }
      });
    // Each listener captures the final target, so a click always scrolls the fragment that was
    // bound here.
    view = finder.findRequiredView(source, R.id.documents_layout, "field 'mDocumentsLayout'");
    target.mDocumentsLayout = finder.castView(view, R.id.documents_layout, "field 'mDocumentsLayout'");
    view = finder.findRequiredView(source, R.id.menu_fab, "field 'mMenuFab'");
    target.mMenuFab = finder.castView(view, R.id.menu_fab, "field 'mMenuFab'");
    view = finder.findRequiredView(source, R.id.toolbar, "field 'mToolbar'");
    target.mToolbar = finder.castView(view, R.id.toolbar, "field 'mToolbar'");
    view = finder.findRequiredView(source, R.id.scroll_view, "field 'mScrollView'");
    target.mScrollView = finder.castView(view, R.id.scroll_view, "field 'mScrollView'");
    view = finder.findRequiredView(source, R.id.rich_text_view, "field 'mRichTextView'");
    target.mRichTextView = finder.castView(view, R.id.rich_text_view, "field 'mRichTextView'");
    view = finder.findRequiredView(source, R.id.maps_layout, "field 'mMapsLayout'");
    target.mMapsLayout = finder.castView(view, R.id.maps_layout, "field 'mMapsLayout'");
  }

  /**
   * Only the fields are cleared. The heading click listeners stay on their views and still
   * reference the target through their closures.
   */
  @Override public void unbind(T target) {
    target.mTopViewPager = null;
    target.mRatingLayout = null;
    target.mDescriptionCategoryTextView = null;
    target.mSessionsLayout = null;
    target.mSessionsCategoryTextView = null;
    target.mViewPagerIndicator = null;
    target.mHeaderLayout = null;
    target.mDocumentsCategoryTextView = null;
    target.mDocumentsLayout = null;
    target.mMenuFab = null;
    target.mToolbar = null;
    target.mScrollView = null;
    target.mRichTextView = null;
    target.mMapsLayout = null;
  }
}
