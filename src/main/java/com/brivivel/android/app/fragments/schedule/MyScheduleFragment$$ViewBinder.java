/*
 * Looks up the personal schedule's recycler view and its empty-state view in the inflated layout
 * and assigns them to the fragment's fields, clearing both on unbind so no destroyed view stays
 * referenced.
 */
package com.brivivel.android.app.fragments.schedule;

import android.view.View;

import butterknife.ButterKnife;

import com.brivivel.confg1yg6x.R;

public class MyScheduleFragment$$ViewBinder<T extends MyScheduleFragment> implements ButterKnife.ViewBinder<T> {
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // Fails with an error if the layout lacks this id.
        view = finder.findRequiredView(source, R.id.recycler_view, "field 'mRecyclerView'");
        // Cast to the field's declared RecyclerView type.
        target.recyclerView = finder.castView(view, R.id.recycler_view, "field 'mRecyclerView'");
        view = finder.findRequiredView(source, R.id.empty, "field 'mEmpty'");
        target.emptyView = view;
    }

    @Override public void unbind(T target) {
        target.recyclerView = null;
        target.emptyView = null;
    }
}
