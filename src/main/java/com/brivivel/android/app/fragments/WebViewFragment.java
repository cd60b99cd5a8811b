/*
 * Loads the content from the arguments as a URL when the flag is set, and otherwise as HTML text
 * whose relative references resolve against the app's assets folder. The WebView keeps its default
 * settings, so JavaScript stays off. The title comes straight from the arguments.
 */
package com.brivivel.android.app.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.brivivel.android.app.fragments.base.BaseAppFragment;
import com.brivivel.confg1yg6x.R;

/**
 * Shows an HTML text, or the page at a URL, under a title.
 */
public class WebViewFragment extends BaseAppFragment {

    private static final String PARAM_TITLE = "WebViewFragment.PARAM_TITLE";
    private static final String PARAM_CONTENT = "WebViewFragment.PARAM_CONTENT";
    /**
     * When the flag is missing from the arguments, getBoolean gives false, and the content is then
     * treated as HTML.
     */
    private static final String PARAM_IS_URL = "WebViewFragment.PARAM_IS_URL";

    /**
     * @param content HTML text, or a URL when {@code isUrl} is true
     */
    public static WebViewFragment newInstance(String title, String content, boolean isUrl) {
        WebViewFragment fragment = new WebViewFragment();
        Bundle args = new Bundle();
        args.putString(PARAM_TITLE, title);
        args.putString(PARAM_CONTENT, content);
        args.putBoolean(PARAM_IS_URL, isUrl);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_web_view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        WebView webView = (WebView) view.findViewById(R.id.web_view);
        String content = getArguments().getString(PARAM_CONTENT);
        if (getArguments().getBoolean(PARAM_IS_URL)) {
            webView.loadUrl(content);
        } else {
            // The base URL points relative links and images at the app assets; the last argument,
            // null, gives no history URL.
            webView.loadDataWithBaseURL("file:///android_asset/", content, "text/html", "utf-8", null);
        }
    }

    @Override
    public String getTitle(Context context) {
        return getArguments().getString(PARAM_TITLE);
    }
}
