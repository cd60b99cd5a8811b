/*
 * Binds PagerFragment's pager, progress layout and tab layout into its fields, failing if any of
 * these views is missing. Unlike the news binder, it has no base binder and implements
 * ButterKnife.ViewBinder directly. Unbinding clears all three fields so the fragment no longer
 * holds these views.
 */
package com.brivivel.android.app.fragments.guide;

import android.view.View;

import butterknife.ButterKnife;

import com.brivivel.confg1yg6x.R;

public class PagerFragment$$ViewBinder<T extends com.brivivel.android.app.fragments.guide.PagerFragment>
        implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.pager, "field 'mViewPager'");
    target.viewPager = finder.castView(view, R.id.pager, "field 'mViewPager'");
    view = finder.findRequiredView(source, R.id.progress_layout, "field 'mProgressLayout'");
    target.progressLayout = finder.castView(view, R.id.progress_layout, "field 'mProgressLayout'");
    view = finder.findRequiredView(source, R.id.tab_layout, "field 'mTabLayout'");
    target.tabLayout = finder.castView(view, R.id.tab_layout, "field 'mTabLayout'");
  }

  @Override
  public void unbind(T target) {
    target.viewPager = null;
    target.progressLayout = null;
    target.tabLayout = null;
  }
}
