/*
 * Binds the notes screen's views from a layout source onto the fields of a NotesFragment and hooks
 * the new-note button to the fragment. bind looks each view up by id with ButterKnife's Finder and
 * casts it to its field type. unbind clears those same fields.
 */
package com.brivivel.android.app.fragments.note;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.ViewBinder;
import butterknife.internal.DebouncingOnClickListener;

import com.brivivel.confg1yg6x.R;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class NotesFragment$$ViewBinder<T extends NotesFragment> implements ViewBinder<T> {

    @Override
    public void bind(final Finder finder, final T target, Object source) {
        // One reused local holds each looked-up view before it is cast or given a listener.
        View view;
        view = (View) finder.findRequiredView(source, R.id.list, "field 'mListView'");
        target.listView = (StickyListHeadersListView) finder.castView(view, R.id.list, "field 'mListView'");
        // emptyView is assigned without a cast because its field is a plain View.
        target.emptyView = (View) finder.findRequiredView(source, R.id.empty, "field 'mEmptyView'");
        view = (View) finder.findRequiredView(source, R.id.toolbar, "field 'mToolbar'");
        target.toolbar = (Toolbar) finder.castView(view, R.id.toolbar, "field 'mToolbar'");
        view = (View) finder.findRequiredView(source, R.id.swipe_layout_1, "field 'mSwipeRefreshLayout1'");
        target.swipeRefreshLayout1 = (SwipeRefreshLayout) finder.castView(view, R.id.swipe_layout_1, "field 'mSwipeRefreshLayout1'");
        view = (View) finder.findRequiredView(source, R.id.swipe_layout_2, "field 'mSwipeRefreshLayout2'");
        target.swipeRefreshLayout2 = (SwipeRefreshLayout) finder.castView(view, R.id.swipe_layout_2, "field 'mSwipeRefreshLayout2'");
        view = (View) finder.findRequiredView(source, R.id.new_note, "method 'onNewNoteClick'");
        // ButterKnife's debouncing listener passes on only the first of several clicks that arrive
        // close together.
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View v) {
                target.onNewNoteClick();
            }
        });
    }

    @Override
    public void unbind(T target) {
        // Only the five view fields are cleared; the click listener set on the new-note button is
        // left in place.
        target.listView = null;
        target.emptyView = null;
        target.toolbar = null;
        target.swipeRefreshLayout1 = null;
        target.swipeRefreshLayout2 = null;
    }
}
