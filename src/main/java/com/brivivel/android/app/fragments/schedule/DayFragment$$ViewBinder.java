/*
 * Looks up the day's recycler view and its no-content placeholder in the inflated layout and
 * assigns them to the fragment's fields, then nulls both on unbind so the fragment keeps no
 * reference to a destroyed view.
 */
package com.brivivel.android.app.fragments.schedule;

import android.view.View;

import butterknife.ButterKnife;

import com.brivivel.confg1yg6x.R;

public class DayFragment$$ViewBinder<T extends DayFragment> implements ButterKnife.ViewBinder<T> {
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // Fails with an error if the layout has no view with this id, so both ids must exist in
        // the layout the fragment uses.
        view = finder.findRequiredView(source, R.id.recycler_view, "field 'mRecyclerView'");
        // Cast to the field's declared type, ObservableRecyclerView.
        target.recyclerView = finder.castView(view, R.id.recycler_view, "field 'mRecyclerView'");
        view = finder.findRequiredView(source, R.id.no_content, "field 'mNoContent'");
        target.noContentView = view;
    }

    @Override public void unbind(T target) {
        target.recyclerView = null;
        target.noContentView = null;
    }
}
