/*
 * Binds and releases the activity's no-connection view for ButterKnife: bind looks up the required
 * view by id and fails if the layout lacks it, and unbind nulls the field.
 */
package com.brivivel.android.app.activities;

import android.view.View;

import butterknife.ButterKnife;

import com.brivivel.confg1yg6x.R;

public class BaseMainActivity$$ViewBinder<T extends BaseMainActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, T target, Object source) {
        target.noInternetConnectionView = (View) finder.findRequiredView(source, R.id.no_internet_connection, "field 'mNoInternetConnectionView'");
    }

    @Override
    public void unbind(T target) {
        target.noInternetConnectionView = null;
    }
}
