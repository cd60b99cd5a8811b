/*
 * Binds AttendeeFragment's view fields and its sign-up click handler to views found by resource id
 * in the inflated layout. unbind nulls those same fields again. bind must run after the layout
 * exists, because every lookup uses findRequiredView, which ButterKnife makes fail when the id is
 * absent.
 */
package com.brivivel.android.app.fragments;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.ViewBinder;
import butterknife.internal.DebouncingOnClickListener;

import com.brivivel.android.app.widget.ProgressLayout;
import com.brivivel.android.app.widget.SingleLetterSectionTitleIndicator;
import com.brivivel.config.R;

import xyz.danoz.recyclerviewfastscroller.vertical.VerticalRecyclerViewFastScroller;

public class AttendeeFragment$$ViewBinder<T extends AttendeeFragment> implements ViewBinder<T> {

    @Override
    public void bind(Finder finder, final T target, Object source) {
        // castView checks that each view found has the field's declared type. The quoted text is
        // only the label used in a failure message, so it does not have to match the field name.
        target.progressLayout = (ProgressLayout) finder.castView((View) finder.findRequiredView(source, R.id.progress_layout, "field 'mProgressLayout'"), R.id.progress_layout, "field 'mProgressLayout'");
        target.swipeLayout = (SwipeRefreshLayout) finder.castView((View) finder.findRequiredView(source, R.id.swipe_layout, "field 'mSwipeRefreshLayout'"), R.id.swipe_layout, "field 'mSwipeRefreshLayout'");
        target.emptyContainer = (View) finder.findRequiredView(source, R.id.empty_container, "field 'mEmtpyContainer'");
        target.recyclerView = (RecyclerView) finder.castView((View) finder.findRequiredView(source, R.id.recycler_view, "field 'mRecyclerView'"), R.id.recycler_view, "field 'mRecyclerView'");
        target.noProfilesTextView = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.no_profiles_text_view, "field 'mNoProfilesTextView'"), R.id.no_profiles_text_view, "field 'mNoProfilesTextView'");
        target.beTheFirstAttendeeTextView = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.be_the_first_attendee_textview, "field 'mBeTheFirstAttendeeTextview'"), R.id.be_the_first_attendee_textview, "field 'mBeTheFirstAttendeeTextview'");
        target.signUpContainer = (LinearLayout) finder.castView((View) finder.findRequiredView(source, R.id.sign_up_container, "field 'mSignUpContainer'"), R.id.sign_up_container, "field 'mSignUpContainer'");
        target.divider = (View) finder.findRequiredView(source, R.id.divider, "field 'mDivider'");
        target.fastScroller = (VerticalRecyclerViewFastScroller) finder.castView((View) finder.findRequiredView(source, R.id.fast_scroller, "field 'mFastScroller'"), R.id.fast_scroller, "field 'mFastScroller'");
        target.sectionIndicator = (SingleLetterSectionTitleIndicator) finder.castView((View) finder.findRequiredView(source, R.id.fast_scroller_section_title_indicator, "field 'mSectionIndicator'"), R.id.fast_scroller_section_title_indicator, "field 'mSectionIndicator'");
        ((View) finder.findRequiredView(source, R.id.sign_up_button, "method 'onSignUpClick'")).setOnClickListener(new DebouncingOnClickListener() {
            // The debouncing listener lets a burst of taps on the sign-up button reach
            // onSignUpClick only once, instead of starting several login flows.
            @Override
            public void doClick(View view) {
                target.onSignUpClick();
            }
        });
    }

    @Override
    public void unbind(T target) {
        // Clearing the view fields lets the fragment outlive its destroyed view without keeping
        // references to the old views. Anything that reads these fields after unbind gets null.
        target.progressLayout = null;
        target.swipeLayout = null;
        target.emptyContainer = null;
        target.recyclerView = null;
        target.noProfilesTextView = null;
        target.beTheFirstAttendeeTextView = null;
        target.signUpContainer = null;
        target.divider = null;
        target.fastScroller = null;
        target.sectionIndicator = null;
    }
}
