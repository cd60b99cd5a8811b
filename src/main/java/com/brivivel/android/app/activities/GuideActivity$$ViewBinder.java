/*
 * Binds the guide screen's views to fields of a GuideActivity after the parent binder has bound
 * its own fields, and clears them again on unbind. Every lookup goes through findRequiredView, so
 * a layout without one of these ids fails at bind time instead of leaving a null field; only the
 * toolbar is additionally cast to Toolbar via castView.
 */
package com.brivivel.android.app.activities;

import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.ButterKnife.Finder;

import com.brivivel.confg1yg6x.R;

public class GuideActivity$$ViewBinder<T extends GuideActivity> extends BaseMainActivity$$ViewBinder<T> {
  @Override public void bind(Finder finder, final T target, Object source) {
    // The parent binder runs first so inherited fields are set before the guide-specific ones.
    super.bind(finder, target, source);

    View view;
    view = (View) finder.findRequiredView(source, R.id.guide_root_home, "field 'mGuideRootHome'");
    target.guideRootHome = view;
    view = (View) finder.findRequiredView(source, R.id.guide_root_bookmarks, "field 'mGuideRootBookmarks'");
    target.guideRootBookmarks = view;
    view = (View) finder.findRequiredView(source, R.id.guide_root_notes, "field 'mGuideRootNotes'");
    target.guideRootNotes = view;
    view = (View) finder.findRequiredView(source, R.id.guide_root_search, "field 'mGuideRootSearch'");
    target.guideRootSearch = view;
    view = (View) finder.findRequiredView(source, R.id.bottom_tab_bar, "field 'mBottomTabBar'");
    target.bottomTabBar = view;
    view = (View) finder.findRequiredView(source, R.id.activity_toolbar, "field 'toolbar'");
    target.toolbar = finder.castView(view, R.id.activity_toolbar, "field 'toolbar'");
  }

  @Override public void unbind(T target) {
    // Nulling the fields means the activity stops referencing views of the layout that was bound.
    super.unbind(target);

    target.guideRootHome = null;
    target.guideRootBookmarks = null;
    target.guideRootNotes = null;
    target.guideRootSearch = null;
    target.bottomTabBar = null;
    target.toolbar = null;
  }
}
