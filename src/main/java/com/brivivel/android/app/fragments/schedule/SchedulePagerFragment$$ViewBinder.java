/*
 * Binds the pager fragment's three views by id and casts each one to its field's type; unbind sets
 * them back to null.
 */
package com.brivivel.android.app.fragments.schedule;

import android.view.View;

import butterknife.ButterKnife;

import com.brivivel.confg1yg6x.R;

/**
 * Binds the pager, progress layout and tab layout of R.layout.pager.
 */
public class SchedulePagerFragment$$ViewBinder<T extends SchedulePagerFragment> implements ButterKnife.ViewBinder<T> {
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // Each view is first found, which throws if it is missing, and then cast with the same id
        // and field name, so a wrong type reports which field failed.
        view = finder.findRequiredView(source, R.id.pager, "field 'viewPager'");
        target.viewPager = finder.castView(view, R.id.pager, "field 'viewPager'");
        view = finder.findRequiredView(source, R.id.progress_layout, "field 'progressLayout'");
        target.progressLayout = finder.castView(view, R.id.progress_layout, "field 'progressLayout'");
        view = finder.findRequiredView(source, R.id.tab_layout, "field 'tabLayout'");
        target.tabLayout = finder.castView(view, R.id.tab_layout, "field 'tabLayout'");
    }

    @Override public void unbind(T target) {
        target.viewPager = null;
        target.progressLayout = null;
        target.tabLayout = null;
    }
}
