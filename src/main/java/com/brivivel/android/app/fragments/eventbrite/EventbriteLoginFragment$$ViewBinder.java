/*
 * Binds the login fragment's views and clicks: the two edit text fields, the buy-tickets button
 * with a click that opens the buy page, and click listeners on the scan and login buttons that
 * call openBarcodeScanner and login. The scan button and the view with id or are also gathered
 * into cameraViews so they can be shown or hidden together. unbind nulls the fields but leaves the
 * listeners on the views.
 */
package com.brivivel.android.app.fragments.eventbrite;

import android.view.View;
import android.widget.EditText;

import butterknife.ButterKnife;

import com.brivivel.confg1yg6x.R;

public class EventbriteLoginFragment$$ViewBinder<T extends EventbriteLoginFragment> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.castView((View) finder.findRequiredView(source, R.id.email_edit_text, "field 'mEmailEditText'"), R.id.email_edit_text, "field 'mEmailEditText'");
        target.emailEditText = (EditText) view;
        view = finder.castView((View) finder.findRequiredView(source, R.id.order_id_edit_text, "field 'mOrderIdEditText'"), R.id.order_id_edit_text, "field 'mOrderIdEditText'");
        target.orderIdEditText = (EditText) view;
        // No castView here because the field is a plain View.
        view = (View) finder.findRequiredView(source, R.id.buy_tickets_button, "field 'buyTicketsButton' and method 'buyTickets'");
        target.buyTicketsButton = view;
        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                target.openBuyTicketsPage();
            }
        });
        // The scan button is looked up twice: here for its click, and again below as the first
        // member of cameraViews.
        view = (View) finder.findRequiredView(source, R.id.scan_button, "method 'scan'");
        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                target.openBarcodeScanner();
            }
        });
        view = (View) finder.findRequiredView(source, R.id.login_button, "method 'login'");
        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                target.login();
            }
        });
        // The login fragment hides both views in this list when the device has no camera.
        target.cameraViews = ButterKnife.Finder.listOf((View) finder.findRequiredView(source, R.id.scan_button, "field 'mCameraViews'"), (View) finder.findRequiredView(source, R.id.or, "field 'mCameraViews'"));
    }

    @Override
    public void unbind(T target) {
        target.emailEditText = null;
        target.orderIdEditText = null;
        target.buyTicketsButton = null;
        target.cameraViews = null;
    }
}
