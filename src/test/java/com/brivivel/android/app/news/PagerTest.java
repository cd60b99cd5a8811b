/*
 * Tests PagerFragment, the tabbed screen of a feature's items, which is shown through
 * GuideTestBase.show and read through the page and rows helpers of NewsTestBase. Tabs are checked
 * by title and order, and search types into the toolbar's SearchView, which filters the page
 * currently shown. A missing feature and a feature without items take separate paths: the first
 * replaces the pager with the timeline, and the second leaves the pager in its error state. The
 * exhibit map test builds the pager from the fetched config's feature rather than from a builder.
 */
package com.brivivel.android.app.news;

import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.brivivel.android.app.fragments.TimeLineFragment;
import com.brivivel.android.app.fragments.base.BaseQueryFragment;
import com.brivivel.android.app.fragments.guide.PagerFragment;
import com.brivivel.android.app.fragments.guide.PagerFragmentBuilder;
import com.brivivel.android.app.model.config.AppStageConfig;
import com.brivivel.android.app.widget.ProgressLayout;
import com.brivivel.confg1yg6x.R;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/**
 * A paged feature shows one tab per item in priority order; a search filters the shown tab;
 * an unknown feature falls back to the timeline; a feature without items shows its error; exhibit
 * maps come as tabs without a search.
 */
public class PagerTest extends NewsTestBase {

    @Test
    public void tabsInPriorityOrderAndSearchFiltersTheShownTab() throws Exception {
        PagerFragment pager = show(new PagerFragmentBuilder("f-news", "News").build());
        TabLayout tabs = (TabLayout) pager.getView().findViewById(R.id.tab_layout);
        // The tab order follows the items' priority.
        assertEquals(2, tabs.getTabCount());
        assertEquals("Summit news", tabs.getTabAt(0).getText());
        assertEquals("Daily notes", tabs.getTabAt(1).getText());
        assertEquals("News", activity.getSupportActionBar().getTitle());

        BaseQueryFragment summit = page(pager, "n1");
        assertEquals(3, rows(summit));
        // The upper-case query still matches one entry, so the filter ignores case.
        search("KEYNOTE");
        waitUntil(() -> summit.listView.getAdapter().getCount() == 1);
        // A query with no match empties the list and shows the empty text, which names the query.
        search("nothing like this");
        TextView empty = (TextView) summit.getView().findViewById(R.id.empty_text);
        waitUntil(() -> empty.getVisibility() == View.VISIBLE);
        assertEquals(app().getString(R.string.no_results_found_for_s, "nothing like this"), empty.getText().toString());
    }

    @Test
    public void anUnknownFeatureFallsBackToTheTimeline() throws Exception {
        // When a screen switches away at once, show stops waiting as soon as a fragment of another
        // class is current, so the timeline is polled for here.
        show(new PagerFragmentBuilder("no-such-feature", "Gone").build());
        waitUntil(() -> current() instanceof TimeLineFragment);
    }

    @Test
    public void aFeatureWithoutItemsShowsItsError() throws Exception {
        PagerFragment pager = show(new PagerFragmentBuilder("f-empty", "No news").build());
        ProgressLayout progress = (ProgressLayout) pager.getView().findViewById(R.id.progress_layout);
        // It is the pager's own progress layout, not a page's, that turns to ERROR.
        waitUntil(() -> progress.getState() == ProgressLayout.State.ERROR);
    }

    @Test
    public void exhibitMapsAsTabsWithoutSearch() throws Exception {
        // The stored config is read to get the feature object, because this pager is built from a
        // feature rather than from an id.
        AppStageConfig config = await(stage(null).houstonProvider().getApplicationConfig(), 1).get(0);
        PagerFragment pager = show(PagerFragment.newInstance(config.data.getFeatureById("f-floor"), true));
        TabLayout tabs = (TabLayout) pager.getView().findViewById(R.id.tab_layout);
        assertEquals("Ground floor", tabs.getTabAt(0).getText());
        assertEquals("First floor", tabs.getTabAt(1).getText());
        // No search item is added to the menu for exhibit maps.
        assertNull(activity.getToolbar().getMenu().findItem(R.id.menu_search));

        // Page m1 lists two rows, with the booth at index 1.
        ListView booths = page(pager, "m1").listView;
        waitUntil(() -> booths.getAdapter().getCount() == 2);
        assertEquals(app().getString(R.string.booth_s, "A1"), booths.getAdapter().getItem(1));
    }
}
