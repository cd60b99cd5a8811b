/*
 * Loads the URL from the arguments into a WebView with JavaScript on, and hides the progress text
 * once a page has finished. A missing or empty URL shows a message instead and sets up nothing
 * else. The title comes straight from the arguments.
 */
package com.brivivel.android.app.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.brivivel.android.app.fragments.base.BaseAppFragment;
import com.brivivel.confg1yg6x.R;

/**
 * A web page feature: the feature's page in a WebView, links opening inside it.
 */
public class WebViewFeatureFragment extends BaseAppFragment {

    private static final String PARAM_TITLE = "WebViewFeatureFragment.PARAM_TITLE";
    private static final String PARAM_URL = "WebViewFeatureFragment.PARAM_URL";

    public static WebViewFeatureFragment newInstance(String title, String url) {
        final WebViewFeatureFragment fragment = new WebViewFeatureFragment();
        final Bundle args = new Bundle();
        args.putString(PARAM_TITLE, title);
        args.putString(PARAM_URL, url);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_web_view_feature;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final WebView webView = (WebView) view.findViewById(R.id.web_view);
        final View progress = view.findViewById(R.id.progress_text);
        final String url = getArguments().getString(PARAM_URL);
        // Null and empty URLs are treated alike: both views go, the empty text explains, and the
        // early return skips the JavaScript and client setup.
        if (url == null || url.isEmpty()) {
            webView.setVisibility(View.GONE);
            progress.setVisibility(View.GONE);
            ((TextView) view.findViewById(R.id.empty_text)).setText(R.string.no_page_address);
            return;
        }
        webView.getSettings().setJavaScriptEnabled(true);
        // A bare client that does not override URL loading is enough to keep followed links inside
        // this WebView.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // onPageFinished can run once per loaded page; once hidden, the progress text
                // stays hidden.
                progress.setVisibility(View.GONE);
            }
        });
        webView.loadUrl(url);
    }

    @Override
    public String getTitle(Context context) {
        // Null when no title was passed.
        return getArguments().getString(PARAM_TITLE);
    }
}
