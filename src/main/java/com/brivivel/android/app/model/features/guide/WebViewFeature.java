/*
 * A menu feature that holds the address of a page to display, nested under "webview" in the JSON.
 */
package com.brivivel.android.app.model.features.guide;

import com.brivivel.android.app.model.features.base.Feature;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A feature that shows a web page.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class WebViewFeature extends Feature {
    /**
     * Null when the JSON has no "webview" object.
     */
    public WebView webview;

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class WebView {
        public String url;
    }
}
