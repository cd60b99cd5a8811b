/*
 * Shows one About section from three strings held in the argument bundle: newInstance packs the
 * feature name, title and HTML content; onViewCreated puts the title into a text view and the HTML
 * into a WebView; getTitle hands the feature name to the toolbar. Nothing is read from the config,
 * so the screen shows exactly what the caller passed.
 */
package com.brivivel.android.app.fragments.guide;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.brivivel.android.app.fragments.base.BaseAppFragment;
import com.brivivel.confg1yg6x.R;

/**
 * One About section: its title and its HTML text. The toolbar shows the feature's name.
 */
public class AboutDetailsFragment extends BaseAppFragment {

    private static final String PARAM_FEATURE_NAME = "AboutDetailsFragment.PARAM_FEATURE_NAME";
    private static final String PARAM_TITLE = "AboutDetailsFragment.PARAM_TITLE";
    private static final String PARAM_CONTENT = "AboutDetailsFragment.PARAM_CONTENT";

    public static AboutDetailsFragment newInstance(String featureName, String title, String content) {
        final AboutDetailsFragment fragment = new AboutDetailsFragment();
        final Bundle args = new Bundle();
        args.putString(PARAM_FEATURE_NAME, featureName);
        args.putString(PARAM_TITLE, title);
        args.putString(PARAM_CONTENT, content);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_about_details;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((TextView) view.findViewById(R.id.title_text_view)).setText(getArguments().getString(PARAM_TITLE));
        // A missing content becomes an empty string, so the WebView loads a blank page instead of
        // getting null.
        final String content = getArguments().getString(PARAM_CONTENT);
        ((WebView) view.findViewById(R.id.web_view)).loadDataWithBaseURL(null,
                content != null ? content : "", "text/html", "utf-8", null);
    }

    /**
     * The toolbar shows the feature's name, not the section title, which already appears in the
     * body.
     */
    @Override
    public String getTitle(Context context) {
        return getArguments().getString(PARAM_FEATURE_NAME);
    }
}
