/*
 * Tests the news feeds of paged features. Each test shows a PagerFragment for a feature id from
 * news-features.json and picks the page for one item id through NewsTestBase.page; the rows helper
 * there waits until that page's list has loaded. Remote feeds come through the feed service whose
 * address NewsTestBase sets. The local feature reads a temporary RSS file that the tests rewrite
 * with writeLocalFeed, so a refresh can pick up new entries. Connectivity is switched off by
 * giving Robolectric's ConnectivityManager shadow no active network.
 */
package com.brivivel.android.app.news;

import android.content.Context;
import android.net.ConnectivityManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.brivivel.android.app.fragments.base.BaseQueryFragment;
import com.brivivel.android.app.fragments.guide.NewsDetailsFragment;
import com.brivivel.android.app.fragments.guide.PagerFragment;
import com.brivivel.android.app.fragments.guide.PagerFragmentBuilder;
import com.brivivel.android.app.model.rss.RssFeed;
import com.brivivel.android.app.widget.ProgressLayout;
import com.brivivel.confg1yg6x.R;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * A news feed shows up to 50 entries, each with the first image of its content; a pull
 * reloads it; a bad feed address shows its alert; no connection shows its error.
 */
public class NewsFeedTest extends NewsTestBase {

    @Test
    public void atMostFiftyEntriesEachWithItsFirstImage() throws Exception {
        PagerFragment pager = show(new PagerFragmentBuilder("f-news", "News").build());

        // Exactly 50 rows for item n2 shows that the cap is met.
        assertEquals(50, rows(page(pager, "n2")));
        ListView summit = page(pager, "n1").listView;
        assertEquals(3, rows(page(pager, "n1")));
        // The first entry takes the first image URL found in its content; the second has none, so
        // its imageURL stays null.
        assertEquals("https://img.example.com/hall-a.png", ((RssFeed.RssEntry) summit.getAdapter().getItem(0)).imageURL);
        assertNull(((RssFeed.RssEntry) summit.getAdapter().getItem(1)).imageURL);

        // Clicking position 0 opens the first entry's details in the same activity, with the
        // entry's title as the title text.
        summit.performItemClick(null, 0, 0);
        waitUntil(() -> current() instanceof NewsDetailsFragment);
        assertEquals("Keynote moves to Hall A",
                ((TextView) current().getView().findViewById(R.id.title_text_view)).getText().toString());
    }

    @Test
    public void aPullReloadsTheFeed() throws Exception {
        // The file is written before the screen is shown, so the first load sees one item.
        writeLocalFeed("First");
        PagerFragment pager = show(new PagerFragmentBuilder("f-local", "Local news").build());
        BaseQueryFragment local = page(pager, "n4");
        assertEquals(1, rows(local));

        // Puts a new item first. The page is refreshed by calling its OnRefreshListener directly,
        // as a pull would, and the list is polled because the reload is asynchronous.
        writeLocalFeed("Second", "First");
        ((SwipeRefreshLayout.OnRefreshListener) local).onRefresh();
        waitUntil(() -> local.listView.getAdapter().getCount() == 2);
    }

    @Test
    public void aBadFeedAddressShowsItsAlert() throws Exception {
        show(new PagerFragmentBuilder("f-badnews", "Old news").build());
        // NewsTestBase resets ShadowDialog in setup, so the latest dialog comes from this screen,
        // and its message must be the app's incorrect feed URL string.
        assertEquals(app().getString(R.string.incorrect_news_feed_url), awaitDialogMessage());
    }

    @Test
    public void noConnectionShowsItsError() throws Exception {
        // A null active network means there is no connection.
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        PagerFragment pager = show(new PagerFragmentBuilder("f-news", "News").build());
        ProgressLayout progress = (ProgressLayout) page(pager, "n1").getView().findViewById(R.id.progress_layout);

        // The error state is asserted without polling, so it is already set by the time page has
        // found the view.
        assertEquals(ProgressLayout.State.ERROR, progress.getState());
    }

    @Test
    public void aPullOnceTheConnectionIsBackLoadsTheFeed() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The connected network info is kept before it is cleared, so that it can be restored
        // later.
        android.net.NetworkInfo connected = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        BaseQueryFragment summit = page(show(new PagerFragmentBuilder("f-news", "News").build()), "n1");

        shadowOf(connectivity).setActiveNetworkInfo(connected);
        ((SwipeRefreshLayout.OnRefreshListener) summit).onRefresh();
        // rows polls until the reloaded list has entries.
        assertEquals(3, rows(summit));
    }
}
