package com.brivivel.android.app.fragments.guide;

import android.view.View;

import butterknife.ButterKnife;

import org.apmem.tools.layouts.FlowLayout;

/**
 * The contacts header page of a details screen: call, mail, web and social buttons in a flow
 * layout.
 */
public class BaseDetailsFragment$ContactsPageViewHolder {
    View mPhoneButton;
    View mEmailButton;
    View mWebsiteButton;
    View mTwitterButton;
    View mGoogleButton;
    View mFacebookButton;
    View mLinkedInButton;
    FlowLayout mFlowLayout;
    View[] allViews;

    public BaseDetailsFragment$ContactsPageViewHolder(View page) {
        ButterKnife.bind(this, page);
    }
}
