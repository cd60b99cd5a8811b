/*
 * Binds NewsQueryFragment's own views after the base binder has bound the shared ones. It stores
 * the empty_text view in mEmptyTextView and routes item clicks on the list view to the fragment's
 * onItemClick. Unbinding runs the base unbind and then clears mEmptyTextView.
 */
package com.brivivel.android.app.fragments.guide;

import android.view.View;

import butterknife.ButterKnife;

import com.brivivel.android.app.fragments.base.BaseQueryFragment$$ViewBinder;
import com.brivivel.confg1yg6x.R;

public class NewsQueryFragment$$ViewBinder<T extends com.brivivel.android
        .app.fragments.guide.NewsQueryFragment>
        extends BaseQueryFragment$$ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        // The base binder runs first, so the inherited fields are already set before this class
        // binds its own views.
        super.bind(finder, target, source);

        View view;
        view = finder.findRequiredView(source, R.id.empty_text, "field 'mEmptyTextView'");
        target.mEmptyTextView = finder.castView(view, R.id.empty_text, "field 'mEmptyTextView'");
        // The list view is looked up only to attach the listener and is not stored. The cast means
        // a view with this id that is not an AdapterView fails with a ClassCastException.
        view = finder.findRequiredView(source, R.id.list, "method 'onItemClick'");
        ((android.widget.AdapterView<?>) view).setOnItemClickListener(
                new android.widget.AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(
                            android.widget.AdapterView<?> p0,
                            android.view.View p1,
                            int p2,
                            long p3
                    ) {
                        // Passes all four click arguments through unchanged, so the fragment gets
                        // the same position it would get from a direct listener.
                        target.onItemClick(p0, p1, p2, p3);
                    }
                });
    }

    @Override
    public void unbind(T target) {
        super.unbind(target);

        target.mEmptyTextView = null;
    }
}
