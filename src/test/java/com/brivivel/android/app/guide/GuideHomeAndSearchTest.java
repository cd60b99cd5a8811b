/*
 * Checks the guide home in both grid and list form, and the app-wide search, against the fake
 * server's configuration. The home tests wait for the six features to load, read their names or
 * icons from the adapter, and tap one. The fallback-icon test first edits the server config and
 * fetches it again, so both home layouts render the changed feature. The search tests type a
 * query, wait for the adapter, and inspect the headers, rows and empty-state text.
 */
package com.brivivel.android.app.guide;

import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.brivivel.android.app.fragments.guide.GuideDashboardFragment;
import com.brivivel.android.app.fragments.guide.GuideDashboardListFragment;
import com.brivivel.android.app.fragments.guide.SpeakerDetailsFragment;
import com.brivivel.android.app.fragments.guide.SponsorsFragment;
import com.brivivel.android.app.fragments.slidingmenu.SearchFragment;
import com.brivivel.android.app.model.features.base.Feature;
import com.brivivel.confg1yg6x.R;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The guide home lists every feature and opens it; the app search finds items of every feature,
 * grouped, opens them, and says when nothing matches.
 */
public class GuideHomeAndSearchTest extends GuideTestBase {

    @Test
    public void homeShowsEveryFeatureAndOpensIt() throws Exception {
        GuideDashboardFragment home = show(new GuideDashboardFragment());
        AbsListView grid = (AbsListView) home.getView().findViewById(R.id.features_view);
        // Features load asynchronously, so the test waits until all six are in the adapter before
        // reading them.
        waitUntil(() -> grid.getAdapter().getCount() == 6);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            names.add(((Feature) grid.getAdapter().getItem(i)).name);
        }
        assertEquals("[Speakers, Sponsors, Exhibitors, About, Tickets, Schedule]", names.toString());

        // Position 1 is Sponsors in the order asserted above, so the click must lead to the
        // sponsors screen.
        grid.performItemClick(null, 1, 1);
        waitUntil(() -> current() instanceof SponsorsFragment);
    }

    @Test
    public void listHomeShowsRows() throws Exception {
        GuideDashboardListFragment home = show(GuideDashboardListFragment.newInstance());
        ListView list = (ListView) home.getView().findViewById(R.id.features_view);
        waitUntil(() -> list.getAdapter().getCount() == 6);
    }

    @Test
    public void anIconWithNoDrawableShowsTheFallback() throws Exception {
        server.state().update(root -> {
            com.fasterxml.jackson.databind.node.ObjectNode config =
                    (com.fasterxml.jackson.databind.node.ObjectNode) root.path("configs").path("s_" + APP_ID);
            // The version is raised together with the edit, and the first feature's icon is set to
            // a name that has no drawable.
            config.put("version", 8);
            ((com.fasterxml.jackson.databind.node.ObjectNode) config.at("/data/features/0")).put("icon", "nosuch");
        });
        // The config is fetched again before either home is shown, so both screens are built from
        // the edited data.
        await(stage(null).houstonProvider().getApplicationConfig(), 2);

        GuideDashboardFragment home = show(new GuideDashboardFragment());
        AbsListView grid = (AbsListView) home.getView().findViewById(R.id.features_view);
        waitUntil(() -> grid.getAdapter().getCount() == 6);
        // For the unknown icon, the grid falls back to large_31, while the list row below uses
        // icon_31.
        assertEquals(R.drawable.large_31, iconOf(grid));

        GuideDashboardListFragment list = show(GuideDashboardListFragment.newInstance());
        ListView rows = (ListView) list.getView().findViewById(R.id.features_view);
        waitUntil(() -> rows.getAdapter().getCount() == 6);
        assertEquals(R.drawable.icon_31, iconOf(rows));
    }

    /**
     * Inflates the first feature's view straight from the adapter and returns the resource id its
     * icon drawable was created from. It returns 0 when no drawable is set, so a missing icon
     * fails the equality check instead of throwing.
     */
    private static int iconOf(AbsListView features) {
        ImageView icon = (ImageView) features.getAdapter().getView(0, null, features).findViewById(R.id.feature_icon);
        return icon.getDrawable() == null ? 0 : shadowOf(icon.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void searchFindsGroupedItemsAndOpensThem() throws Exception {
        SearchFragment searchScreen = show(new SearchFragment());
        ListView list = (ListView) searchScreen.getView().findViewById(R.id.list);

        search("maps");
        // Results arrive asynchronously, and the adapter may be null until the first search
        // completes.
        waitUntil(() -> list.getAdapter() != null && !list.getAdapter().isEmpty());
        ListAdapter adapter = list.getAdapter();
        // Results are grouped: position 0 is the Speakers header, 1 a speaker row, and 2 the
        // Schedule header, so header views and row views are read through different text ids.
        assertEquals("Speakers", ((TextView) adapter.getView(0, null, list).findViewById(R.id.text_view)).getText().toString());
        assertEquals("Zoe Zhang", ((TextView) adapter.getView(1, null, list).findViewById(R.id.name_text_view)).getText().toString());
        assertEquals("Schedule", ((TextView) adapter.getView(2, null, list).findViewById(R.id.text_view)).getText().toString());

        // Clicking the view returned by getView exercises the row's own click handler, and the
        // idle lets the posted navigation run before polling.
        adapter.getView(1, null, list).performClick();
        idle(10);
        waitUntil(() -> current() instanceof SpeakerDetailsFragment);
    }

    @Test
    public void searchWithoutMatchSaysSo() throws Exception {
        SearchFragment searchScreen = show(new SearchFragment());
        ListView list = (ListView) searchScreen.getView().findViewById(R.id.list);

        search("qwerty");
        // An empty adapter is still set on the list, so a non-null adapter marks the finished
        // search; the empty text quotes the query in curly quotes.
        waitUntil(() -> list.getAdapter() != null);
        assertTrue(list.getAdapter().isEmpty());
        assertEquals("No results found for \u201cqwerty\u201d",
                ((TextView) searchScreen.getView().findViewById(R.id.empty_text)).getText().toString());
    }
}
