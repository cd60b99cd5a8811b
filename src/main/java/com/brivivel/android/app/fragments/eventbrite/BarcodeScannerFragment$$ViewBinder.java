/*
 * Wires the scanner fragment's two view fields to the layout: bind looks up the scanner and
 * progress views in source by id and casts them to the field types, and unbind clears both fields
 * so the fragment stops holding the views.
 */
package com.brivivel.android.app.fragments.eventbrite;

import android.view.View;

import butterknife.ButterKnife;

import com.brivivel.android.app.widget.ProgressLayout;
import com.brivivel.confg1yg6x.R;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

public class BarcodeScannerFragment$$ViewBinder<T extends BarcodeScannerFragment> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, T target, Object source) {
        View view;
        // findRequiredView fails instead of returning null when the id is missing, and the
        // description string names the field in that failure.
        view = finder.castView((View) finder.findRequiredView(source, R.id.scanner_view, "field 'mScannerView'"), R.id.scanner_view, "field 'mScannerView'");
        target.scannerView = (ZXingScannerView) view;
        view = finder.castView((View) finder.findRequiredView(source, R.id.progress_layout, "field 'mProgressLayout'"), R.id.progress_layout, "field 'mProgressLayout'");
        target.progressLayout = (ProgressLayout) view;
    }

    @Override
    public void unbind(T target) {
        target.scannerView = null;
        target.progressLayout = null;
    }
}
