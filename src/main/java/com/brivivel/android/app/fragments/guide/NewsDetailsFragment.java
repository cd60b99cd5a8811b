/*
 * Displays one news item. newInstance packs the feature title, title, link, time and HTML content
 * into the arguments. onViewCreated reads them back: it hides an empty time and renders the title
 * as HTML, made clickable when a link exists. It then inserts the content into a base.html asset
 * template shown in the WebView. getTitle takes its screen title from the feature title, with the
 * news string as the alternative.
 */
package com.brivivel.android.app.fragments.guide;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.brivivel.android.app.fragments.base.BaseAppFragment;
import com.brivivel.android.app.utils.Utils;
import com.brivivel.confg1yg6x.R;

public class NewsDetailsFragment extends BaseAppFragment {

    WebView webView;
    TextView timeTextView;
    TextView titleTextView;

    /**
     * These keys only need to match between newInstance and the reads in onViewCreated and
     * getTitle.
     */
    private static final String PARAM_FEATURE_TITLE = "AboutDetailsFragment.PARAM_FEATURE_TITLE";
    private static final String PARAM_CONTENT = "AboutDetailsFragment.PARAM_CONTENT";
    private static final String PARAM_TITLE = "AboutDetailsFragment.PARAM_TITLE";
    private static final String PARAM_LINK = "AboutDetailsFragment.PARAM_LINK";
    private static final String PARAM_TIME = "AboutDetailsFragment.PARAM_TIME";

    public static NewsDetailsFragment newInstance(String featureTitle, String title, String link,
                                                  String time, String content) {
        Bundle args = new Bundle();
        args.putString(PARAM_FEATURE_TITLE, featureTitle);
        args.putString(PARAM_TITLE, title);
        args.putString(PARAM_LINK, link);
        args.putString(PARAM_TIME, time);
        args.putString(PARAM_CONTENT, content);
        NewsDetailsFragment fragment = new NewsDetailsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_news_details;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        String content = getArguments().getString(PARAM_CONTENT);
        String title = getArguments().getString(PARAM_TITLE);
        String time = getArguments().getString(PARAM_TIME);
        String link = getArguments().getString(PARAM_LINK);

        if (TextUtils.isEmpty(time)) {
            timeTextView.setVisibility(View.GONE);
        } else {
            timeTextView.setText(time);
        }

        // Example: with a link and the title "<b>Hi</b>", the spanned text "Hi" has length 2, so
        // the URLSpan covers 0 to 2. LinkMovementMethod is what makes that span respond to taps.
        if (!TextUtils.isEmpty(link)) {
            Spanned spanned = Html.fromHtml(title);
            SpannableStringBuilder builder = new SpannableStringBuilder(spanned);
            builder.setSpan(new URLSpan(link), 0, spanned.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            titleTextView.setMovementMethod(LinkMovementMethod.getInstance());
            titleTextView.setText(builder);
        } else {
            titleTextView.setText(Html.fromHtml(title));
        }

        WebSettings settings = webView.getSettings();
        settings.setDefaultTextEncodingName("utf-8");
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

        // The content must be non-null, because String.replace throws on a null replacement. The
        // template's ###CONTENT### marker is swapped for the raw HTML.
        String htmlData = Utils.loadAssetTextAsString(getBaseActivity(), "base.html");
        htmlData = htmlData.replace("###CONTENT###", content);

        // The null base URL gives the page no base to resolve relative references against.
        webView.loadDataWithBaseURL(null, htmlData, "text/html", "utf-8", null);
    }

    @Override
    public String getTitle(Context context) {
        // Passes the feature title lookup lazily, together with the localized news string as the
        // alternative result.
        return Utils.nullSafeResult(
                () -> getArguments().getString(PARAM_FEATURE_TITLE),
                context.getString(R.string.news));
    }
}
