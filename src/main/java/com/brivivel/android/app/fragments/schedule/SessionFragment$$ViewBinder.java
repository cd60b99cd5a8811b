/*
 * Looks up each view of the session screen in the inflated layout and stores it in the matching
 * SessionFragment field. It also attaches click handlers to the polls panel and the three section
 * headers. bind must run before the fragment touches any of these fields, and unbind clears the
 * same eighteen fields again. Every lookup is required, so a layout lacking any of these ids fails
 * during bind instead of leaving a field null.
 */
package com.brivivel.android.app.fragments.schedule;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.brivivel.android.app.widget.ProgressLayout;
import com.brivivel.android.app.widget.RichTextView;
import com.brivivel.confg1yg6x.R;
import com.github.clans.fab.FloatingActionMenu;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollView;

import org.apmem.tools.layouts.FlowLayout;

/**
 * Generic over T so a subclass of SessionFragment can be bound too; the fields it writes are
 * package-visible on the fragment so this class can assign them directly.
 */
public class SessionFragment$$ViewBinder<T extends com.brivivel.android.app.fragments.schedule.SessionFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * source is what finder searches for the ids. Each step finds the view by id, casts it to the
   * field's type and assigns it. The quoted text only labels the field in the error raised when a
   * view is missing or has the wrong type.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.castView((View) finder.findRequiredView(source, R.id.progress_layout, "field 'mProgressLayout'"), R.id.progress_layout, "field 'mProgressLayout'");
    target.progressLayout = (ProgressLayout)view;
    view = finder.castView((View) finder.findRequiredView(source, R.id.tracks_flow_layout, "field 'mTracksFlowLayout'"), R.id.tracks_flow_layout, "field 'mTracksFlowLayout'");
    target.tracksFlowLayout = (FlowLayout)view;
    view = finder.castView((View) finder.findRequiredView(source, R.id.title_text_view, "field 'mTitleTextView'"), R.id.title_text_view, "field 'mTitleTextView'");
    target.titleTextView = (TextView)view;
    view = finder.castView((View) finder.findRequiredView(source, R.id.time_span_text_view, "field 'mTimeSpanTextView'"), R.id.time_span_text_view, "field 'mTimeSpanTextView'");
    target.timeSpanTextView = (TextView)view;
    view = finder.castView((View) finder.findRequiredView(source, R.id.place_text_view, "field 'mPlaceTextView'"), R.id.place_text_view, "field 'mPlaceTextView'");
    target.placeTextView = (TextView)view;
    // The polls panel is both stored and made clickable, and a click opens the polls screen for
    // this session through openPolls.
    view = finder.castView((View) finder.findRequiredView(source, R.id.polls_layout, "field 'mPollsLayout' and method 'onPollsClick'"), R.id.polls_layout, "field 'mPollsLayout'");
    target.pollsLayout = (RelativeLayout)view;
    // DebouncingOnClickListener drops a click that follows the previous one too closely, so a
    // double tap does not open the polls screen twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.openPolls();
      }
    });

    view = finder.castView((View) finder.findRequiredView(source, R.id.polls_number_text_view, "field 'mPollsNumberTextView'"), R.id.polls_number_text_view, "field 'mPollsNumberTextView'");
    target.pollsNumberTextView = (TextView)view;
    // Each section header passes itself as p0, so scrollToView brings that same header into view;
    // the speakers and documents headers below get the same handler.
    view = finder.castView((View) finder.findRequiredView(source, R.id.description_category_text_view, "field 'mDescriptionCategoryTextView' and method 'onHeaderClick'"), R.id.description_category_text_view, "field 'mDescriptionCategoryTextView'");
    target.descriptionCategoryTextView = (TextView)view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.scrollToView(p0);
      }
    });

    view = finder.castView((View) finder.findRequiredView(source, R.id.speakers_category_text_view, "field 'mSpeakersCategoryTextView' and method 'onHeaderClick'"), R.id.speakers_category_text_view, "field 'mSpeakersCategoryTextView'");
    target.speakersCategoryTextView = (TextView)view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.scrollToView(p0);
      }
    });

    view = finder.castView((View) finder.findRequiredView(source, R.id.speakers_layout, "field 'mSpeakersLayout'"), R.id.speakers_layout, "field 'mSpeakersLayout'");
    target.speakersLayout = (LinearLayout)view;
    view = finder.castView((View) finder.findRequiredView(source, R.id.header_container, "field 'mHeaderContainer'"), R.id.header_container, "field 'mHeaderContainer'");
    target.headerContainer = (LinearLayout)view;
    // No castView here because ratingLayout is declared as a plain View, so the found view is
    // assigned as is.
    view = (View) finder.findRequiredView(source, R.id.rating_layout, "field 'mRatingLayout'");
    target.ratingLayout = view;
    view = finder.castView((View) finder.findRequiredView(source, R.id.documents_category_text_view, "field 'mDocumentsCategoryTextView' and method 'onHeaderClick'"), R.id.documents_category_text_view, "field 'mDocumentsCategoryTextView'");
    target.documentsCategoryTextView = (TextView)view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.scrollToView(p0);
      }
    });

    view = finder.castView((View) finder.findRequiredView(source, R.id.documents_layout, "field 'mDocumentsLayout'"), R.id.documents_layout, "field 'mDocumentsLayout'");
    target.documentsLayout = (LinearLayout)view;
    // The fragment later uses this menu to hide on scroll and to hold the bookmark and notes
    // actions for the session.
    view = finder.castView((View) finder.findRequiredView(source, R.id.menu_fab, "field 'mMenuFab'"), R.id.menu_fab, "field 'mMenuFab'");
    target.menuFab = (FloatingActionMenu)view;
    view = finder.castView((View) finder.findRequiredView(source, R.id.rich_text_view, "field 'mDescriptionRichTextView'"), R.id.rich_text_view, "field 'mDescriptionRichTextView'");
    target.descriptionRichTextView = (RichTextView)view;
    view = finder.castView((View) finder.findRequiredView(source, R.id.scroll_view, "field 'mScrollView'"), R.id.scroll_view, "field 'mScrollView'");
    target.scrollView = (ObservableScrollView)view;
    view = finder.castView((View) finder.findRequiredView(source, R.id.maps_layout, "field 'mMapsLayout'"), R.id.maps_layout, "field 'mMapsLayout'");
    target.mapsLayout = (LinearLayout)view;
  }

  /**
   * Nulls every field that bind set, so the fragment keeps no references to views that were torn
   * down; the click listeners are not removed and stay on those views.
   */
  @Override public void unbind(T target) {
    target.progressLayout = null;
    target.tracksFlowLayout = null;
    target.titleTextView = null;
    target.timeSpanTextView = null;
    target.placeTextView = null;
    target.pollsLayout = null;
    target.pollsNumberTextView = null;
    target.descriptionCategoryTextView = null;
    target.speakersCategoryTextView = null;
    target.speakersLayout = null;
    target.headerContainer = null;
    target.ratingLayout = null;
    target.documentsCategoryTextView = null;
    target.documentsLayout = null;
    target.menuFab = null;
    target.descriptionRichTextView = null;
    target.scrollView = null;
    target.mapsLayout = null;
  }
}
