/*
 * Shows a web-view feature fragment for a file served by the backend server, then checks that its
 * WebView was given exactly that URL and that the feature name became the action bar title.
 */
package com.brivivel.android.app.guide;

import android.webkit.WebView;

import com.brivivel.android.app.fragments.WebViewFeatureFragment;
import com.brivivel.confg1yg6x.R;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * A web page feature shows its page, titled with the feature's name.
 */
public class WebPageTest extends GuideTestBase {

    @Test
    public void showsTheFeaturesPage() throws Exception {
        String url = server.url() + "files/tickets.json";
        WebViewFeatureFragment page = show(WebViewFeatureFragment.newInstance("Tickets", url));

        WebView webView = (WebView) page.getView().findViewById(R.id.web_view);
        assertEquals(url, shadowOf(webView).getLastLoadedUrl());
        assertEquals("Tickets", activity.getSupportActionBar().getTitle());
    }
}
