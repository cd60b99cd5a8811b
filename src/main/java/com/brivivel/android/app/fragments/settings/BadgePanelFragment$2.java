package com.brivivel.android.app.fragments.settings;

import com.brivivel.config.R;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import rx.Subscriber;

/**
 * Receives image URLs and loads each into photoView.
 */
class BadgePanelFragment$2 extends Subscriber<String> {
    /**
     * Held in a field so the listener stays reachable during the load, since Picasso keeps targets
     * only weakly.
     */
    Target target;
    final BadgePanelFragment fragment;

    BadgePanelFragment$2(BadgePanelFragment badgePanelFragment) {
        this.fragment = badgePanelFragment;
    }

    @Override
    public void onCompleted() {
    }

    @Override
    public void onError(Throwable e) {
    }

    @Override
    public void onNext(String url) {
        this.target = new BadgePanelFragment$2$1(this, url);
        // imageUrl is updated before the load starts, so it holds the latest url even if the load
        // fails.
        this.fragment.imageUrl = url;
        Picasso.with(this.fragment.getActivity()).cancelTag(this.fragment);
        Picasso.with(this.fragment.getActivity()).load(url).tag(this.fragment).placeholder(this.fragment.photoView.getDrawable()).error(R.drawable.bg_settings_icon).into(this.target);
    }
}
