/*
 * Opens each list-type guide feature through the shared feature factory with a hand-built feature,
 * then reads the rows the recycler shows. The rows come from the fake server's config. To test
 * refreshing, one test edits that config to add an item and calls the refresh listener directly.
 * The last test gives an id that has no config entry and expects the app to move to the timeline
 * screen.
 */
package com.brivivel.android.app.guide;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.brivivel.android.app.fragments.TimeLineFragment;
import com.brivivel.android.app.fragments.base.AbstractFeatureFragment;
import com.brivivel.android.app.fragments.guide.AboutDetailsFragment;
import com.brivivel.android.app.fragments.guide.AboutListFragment;
import com.brivivel.android.app.fragments.guide.SpeakerDetailsFragment;
import com.brivivel.android.app.fragments.guide.SpeakersFragment;
import com.brivivel.android.app.fragments.guide.SponsorsFragment;
import com.brivivel.android.app.model.features.guide.list.AboutFeature;
import com.brivivel.android.app.model.features.guide.list.SpeakersFeature;
import com.brivivel.android.app.model.features.guide.list.SponsorsFeature;
import com.brivivel.confg1yg6x.R;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * A feature's list: sorted as the feature says, filtered by the search box, refreshed by pull; a
 * tap opens the item; an id the config lacks leads to the timeline.
 */
public class GuideListsTest extends GuideTestBase {

    /**
     * Sets only the id and name on a fresh feature; the unknown-id test shows that an id missing
     * from the config changes where the screen leads.
     */
    private static <T extends com.brivivel.android.app.model.features.base.Feature> T feature(T feature, String id, String name) {
        feature.id = id;
        feature.name = name;
        return feature;
    }

    /**
     * The recycler is not attached to a real window, so it is measured and laid out by hand over a
     * 480 by 4000 area, tall enough for the test rows to become children. The text of the given
     * view is then read from each child.
     */
    private List<String> rows(AbstractFeatureFragment<?> fragment, int textId) {
        RecyclerView list = (RecyclerView) fragment.getView().findViewById(R.id.recycler_view);
        list.measure(0, 0);
        list.layout(0, 0, 480, 4000);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(textId)).getText().toString());
        }
        return names;
    }

    @Test
    public void speakersAreSortedByNameFilteredAndOpen() throws Exception {
        SpeakersFragment speakers = show(AbstractFeatureFragment.create(
                feature(new SpeakersFeature(), "speakers", "Speakers"), SpeakersFragment.class, app()));
        waitUntil(() -> rows(speakers, R.id.name_text_view).size() == 2);
        assertEquals("[Adam Alder, Zoe Zhang]", rows(speakers, R.id.name_text_view).toString());

        // The query matches text other than the speakers' names, and only one speaker's data
        // contains it.
        search("northwind");
        waitUntil(() -> rows(speakers, R.id.name_text_view).size() == 1);
        assertEquals("Zoe Zhang", rows(speakers, R.id.name_text_view).get(0));

        RecyclerView list = (RecyclerView) speakers.getView().findViewById(R.id.recycler_view);
        // After filtering, child 0 is the single remaining speaker.
        click(list.getChildAt(0));
        waitUntil(() -> current() instanceof SpeakerDetailsFragment);
    }

    @Test
    public void sponsorsFollowManualPriorityAndPullRefreshes() throws Exception {
        SponsorsFragment sponsors = show(AbstractFeatureFragment.create(
                feature(new SponsorsFeature(), "sponsors", "Sponsors"), SponsorsFragment.class, app()));
        waitUntil(() -> rows(sponsors, R.id.name_text_view).size() == 2);
        // The expected order is not alphabetical: sponsors follow their priority rather than their
        // name.
        assertEquals("[Zeta Cloud, Alpha Bank]", rows(sponsors, R.id.name_text_view).toString());

        // The version is raised together with adding a sponsor of priority 0, so the refresh below
        // works against a changed config.
        server.state().update(root -> ((com.fasterxml.jackson.databind.node.ObjectNode) root.at("/configs/s_" + APP_ID))
                .put("version", 8));
        server.state().update(root -> ((com.fasterxml.jackson.databind.node.ArrayNode) root.at("/configs/s_" + APP_ID
                + "/data/features/1/sponsors")).addObject().put("id", "o3").put("type", "sponsor")
                .put("priority", 0).put("name", "New Co"));
        android.support.v4.widget.SwipeRefreshLayout swipe = (android.support.v4.widget.SwipeRefreshLayout)
                sponsors.getView().findViewById(R.id.swipe_layout);
        // Reads the private listener field of the support SwipeRefreshLayout by reflection and
        // calls it directly, firing the same callback a pull gesture would without simulating a
        // drag.
        java.lang.reflect.Field listener = android.support.v4.widget.SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        waitUntil(() -> rows(sponsors, R.id.name_text_view).size() == 3);
        // The new sponsor with priority 0 must sort ahead of the two existing ones.
        assertEquals("New Co", rows(sponsors, R.id.name_text_view).get(0));
    }

    @Test
    public void aboutSectionOpensItsText() throws Exception {
        AboutListFragment about = show(AbstractFeatureFragment.create(
                feature(new AboutFeature(), "about", "About"), AboutListFragment.class, app()));
        waitUntil(() -> rows(about, R.id.title_text_view).size() == 2);
        // About items show their titles in the title view, not the name view the other lists use.
        assertEquals("[Venue, Wifi]", rows(about, R.id.title_text_view).toString());

        RecyclerView list = (RecyclerView) about.getView().findViewById(R.id.recycler_view);
        // Tapping the second row opens its details, and the details title confirms that the right
        // section was picked.
        click(list.getChildAt(1));
        waitUntil(() -> current() instanceof AboutDetailsFragment && current().getView() != null);
        assertEquals("Wifi", ((TextView) current().getView().findViewById(R.id.title_text_view)).getText().toString());
    }

    @Test
    public void unknownFeatureLeadsToTheTimeline() throws Exception {
        show(AbstractFeatureFragment.create(feature(new SpeakersFeature(), "gone", "Gone"), SpeakersFragment.class, app()));
        // An id missing from the config makes the feature screen give way to the timeline.
        waitUntil(() -> current() instanceof TimeLineFragment);
        // The check also passes when the timeline's view has not been created yet.
        assertTrue(current().getView() == null || current().getView().getVisibility() == View.VISIBLE);
    }
}
