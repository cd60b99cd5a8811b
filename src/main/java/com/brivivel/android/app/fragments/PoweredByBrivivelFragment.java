/*
 * About screen that inflates its own layout, binds it with ButterKnife, and shows the base
 * activity's app id next to a fixed version string. A demo button switches to
 * RequestADemoFragment, the email row opens a mail chooser addressed to support, and the call row
 * opens the dialer. If no app can handle the email or dial intent, an alert is shown instead of
 * crashing.
 */
package com.brivivel.android.app.fragments;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.brivivel.android.app.fragments.base.BaseAppFragment;
import com.brivivel.android.app.ui.Source;
import com.brivivel.android.app.utils.Utils;
import com.brivivel.confg1yg6x.R;

public class PoweredByBrivivelFragment extends BaseAppFragment {
    protected View contactEmailContainer;
    protected View contactCallContainer;
    protected View requestDemoButton;
    TextView appIdView;


    public static PoweredByBrivivelFragment newInstance() {
        return new PoweredByBrivivelFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_powered_by_brivivel, container, false);
        // Binding here fills appIdView and the click listeners before onViewCreated writes to
        // appIdView.
        ButterKnife.bind(this, rootView);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The version comes from a literal in this line, not from the package info.
        appIdView.setText(String.format("App ID: %s   Version: %s",
                getBaseActivity().appId, "v2.6.6.8"));
    }

    public void onRequestADemoClick() {
        this.getBaseActivity().switchContent(
                RequestADemoFragment.newInstance(),
                Source.FRAGMENT,
                false);
    }

    public void onContactUsViaEmailClick() {
        Intent mailIntent = new Intent(Intent.ACTION_SEND);
        // The message/rfc822 type narrows the chooser to apps that handle email. The recipient
        // goes in as a one-element array because EXTRA_EMAIL expects a String array.
        mailIntent.setType("message/rfc822");
        mailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@helpdesk.example"});

        try {
            // If no activity can handle the intent, startActivity throws
            // ActivityNotFoundException, which the catch block turns into an alert.
            startActivity(Intent.createChooser(mailIntent, getString(R.string.send_email)));
        } catch (ActivityNotFoundException e) {
            Utils.showAlert(getActivity(), getString(R.string.there_are_no_email_client_installed));
        }
    }

    public void onContactUsViaCallClick() {
        // ACTION_DIAL opens the dialer with the number filled in without placing the call, so no
        // call permission is needed.
        Intent callIntent= new Intent(Intent.ACTION_DIAL, Uri.parse("tel:1-555-010-0199"));

        try {
            startActivity(callIntent);
        } catch (ActivityNotFoundException e) {
            Utils.showAlert(getActivity(), getString(R.string.cant_find_app_to_call));
        }


    }

    @Override
    public String getTitle(final Context ctx) {
        // The title comes from the string resource, resolved with the passed context rather than
        // the fragment's own.
        return ctx.getString(R.string.about_this_app);
    }
}
