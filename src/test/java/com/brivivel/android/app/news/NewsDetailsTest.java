/*
 * Shows a NewsDetailsFragment built straight from its arguments (feature title, item title, link,
 * time text and HTML body), then checks each view. The title carries a URLSpan to the link, the
 * time appears as given, the body is loaded into the WebView inside a body element of the page
 * template, and the action bar takes the feature title. The second test passes null and empty
 * values to reach the fallbacks.
 */
package com.brivivel.android.app.news;

import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.brivivel.android.app.fragments.guide.NewsDetailsFragment;
import com.brivivel.confg1yg6x.R;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A news item shows its title linking to the article, its time, and its body in the page
 * template.
 */
public class NewsDetailsTest extends NewsTestBase {

    @Test
    public void showsTitleLinkTimeAndBodyInTheTemplate() throws Exception {
        NewsDetailsFragment fragment = show(NewsDetailsFragment.newInstance("News", "Keynote moves",
                "https://news.example.com/keynote", "5/10/16 9:00 AM", "<p>In <b>Hall A</b></p>"));

        TextView title = (TextView) fragment.getView().findViewById(R.id.title_text_view);
        // Links are read as URLSpans on the title's Spanned text; with a link given, the one at
        // index 0 is checked.
        URLSpan[] links = ((Spanned) title.getText()).getSpans(0, title.length(), URLSpan.class);
        assertEquals("Keynote moves", title.getText().toString());
        assertEquals("https://news.example.com/keynote", links[0].getURL());
        assertEquals("5/10/16 9:00 AM", ((TextView) fragment.getView().findViewById(R.id.time_text_view)).getText().toString());
        String page = shadowOf((WebView) fragment.getView().findViewById(R.id.web_view)).getLastLoadDataWithBaseURL().data;
        // The body is embedded unchanged between newline-separated body tags; the page doubles as
        // the failure message, so a mismatch prints the whole template.
        assertTrue(page, page.contains("<body>\n<p>In <b>Hall A</b></p>\n</body>"));
        assertEquals("News", activity.getSupportActionBar().getTitle());
    }

    @Test
    public void withoutTimeOrLinkTheTimeHidesAndTheTitleIsPlain() throws Exception {
        // Passes a null feature title and an empty link and time.
        NewsDetailsFragment fragment = show(NewsDetailsFragment.newInstance(null, "Lunch", "", "", "<p>Noon</p>"));

        TextView title = (TextView) fragment.getView().findViewById(R.id.title_text_view);
        assertEquals(0, ((Spanned) title.getText()).getSpans(0, title.length(), URLSpan.class).length);
        assertEquals(View.GONE, fragment.getView().findViewById(R.id.time_text_view).getVisibility());
        // The null feature title falls back to the app's news string.
        assertEquals(app().getString(R.string.news), activity.getSupportActionBar().getTitle());
    }
}
