/*
 * Tests the bookmark screens on NotesTestBase's logged-in seed. FeatureBookmarksFragment lists one
 * feature's bookmarks. BookmarkByEventFragment groups bookmarks by event, as a header row per
 * event followed by a row per feature with its count. Tests change the server state directly, then
 * sync or pull so the app fetches the change, and read rows as joined text through `rows`. List
 * updates arrive asynchronously, so each check polls with waitUntil.
 */
package com.brivivel.android.app.notes;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.brivivel.android.app.activities.ModalEventActivity;
import com.brivivel.android.app.fragments.bookmarks.BookmarkByEventFragment;
import com.brivivel.android.app.fragments.bookmarks.FeatureBookmarksFragment;
import com.brivivel.android.app.fragments.bookmarks.FeatureBookmarksFragmentBuilder;
import com.brivivel.android.app.model.briefcase.Briefcase;
import com.brivivel.android.app.model.features.guide.list.SpeakersFeature;
import com.brivivel.confg1yg6x.R;
import com.fasterxml.jackson.databind.node.ArrayNode;

import org.junit.Test;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Bookmarks: toggled on an item's row, grouped by event with counts, listed per feature.
 */
public class BookmarksTest extends NotesTestBase {

    /**
     * Syncs first so that the seed's speaker bookmark is in local storage before the fragment for
     * the f-speakers feature queries it.
     */
    private FeatureBookmarksFragment speakers() throws Exception {
        await(stage(null).briefcaseHelper().sync(), 1);
        return show(FeatureBookmarksFragmentBuilder.newFeatureBookmarksFragment(
                APP_ID, null, SpeakersFeature.class.getName(), "f-speakers"));
    }

    private static RecyclerView list(android.support.v4.app.Fragment f) {
        // Both bookmark fragments put their rows in a RecyclerView under this id.
        return (RecyclerView) f.getView().findViewById(R.id.recycler_view);
    }

    @Test
    public void featureBookmarksListTheBookmarkedSpeakerAndOpenIt() throws Exception {
        FeatureBookmarksFragment fragment = speakers();
        // One row, because the seed has one bookmarked speaker in this feature.
        waitUntil(() -> rows(list(fragment)).size() == 1);
        assertTrue(rows(list(fragment)).get(0).startsWith("Ada Quinn"));

        click(list(fragment).getChildAt(0));
        // Opening an item starts a ModalEventActivity, and Robolectric records the started intent
        // instead of launching it.
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(ModalEventActivity.class.getName(), opened.getComponent().getClassName());
    }

    @Test
    public void unbookmarkOnTheRowSurvivesRestartAndSync() throws Exception {
        FeatureBookmarksFragment fragment = speakers();
        waitUntil(() -> rows(list(fragment)).size() == 1);
        View button = list(fragment).getChildAt(0).findViewById(R.id.bookmark_button);
        // A selected button marks the row as bookmarked.
        assertTrue(button.isSelected());

        click(button);
        // The button flips at once, before the server has been told.
        assertFalse(button.isSelected());
        // Unbookmarking hides the server briefcase rather than removing it.
        waitUntil(() -> onServer("follow_sp1").path("hidden").path("status").asBoolean());
        // The row leaves the list once its briefcase is hidden.
        waitUntil(() -> rows(list(fragment)).isEmpty());

        // a restart reads the stored briefcases; a sync keeps the newer local state
        await(stage(null).briefcaseHelper().sync(), 1);
        // After the sync, the stored copy is still hidden.
        assertTrue(find(stored(), "follow_sp1").hidden.status);
    }

    @Test
    public void bookmarksByEventCountPerFeatureAndPullSyncs() throws Exception {
        BookmarkByEventFragment fragment = show(BookmarkByEventFragment.newInstance());
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) fragment.getView().findViewById(R.id.swipe_layout);
        waitUntil(swipe::isEnabled);   // once the profile is known
        // The pull syncs the bookmarks before the rows are counted.
        pull(swipe);
        waitUntil(() -> rows(list(fragment)).size() == 3);
        // One event header row comes first, then one row per feature with its bookmark count.
        assertEquals("[Spring Summit Guide, Schedule 1, Speakers 1]", rows(list(fragment)).toString());

        // Adds an exhibitor bookmark straight into the server state, and the screen sees it only
        // after the next pull.
        server.state().update(root -> ((ArrayNode) root.at("/briefcases/p1")).addObject()
                .put("id", "follow_ex1").put("rev", "000000000900").put("type", "follow")
                .put("event", STAGE).put("timestamp", 1462870000000L)
                .<com.fasterxml.jackson.databind.node.ObjectNode>set("attrs", com.brivivel.stub.backend.Json.parse(
                        "{\"targetId\":\"ex1\",\"targetType\":\"exhibitor\",\"featureId\":\"f-exhibitors\"}".getBytes())));
        pull(swipe);
        // 3 + 1 = 4 rows, because the exhibitor feature gets its own row under the same event.
        waitUntil(() -> rows(list(fragment)).size() == 4);
        assertEquals("[Spring Summit Guide, Schedule 1, Speakers 1, Exhibitors 1]", rows(list(fragment)).toString());

        // Row 2 is the speakers feature row, since index 0 is the header and 1 is the schedule
        // row, and clicking a feature row opens FeatureBookmarksFragment.
        click(list(fragment).getChildAt(2));
        waitUntil(() -> current() instanceof FeatureBookmarksFragment);
    }

    @Test
    public void anotherEventsBookmarksComeAfterTheAppsOwn() throws Exception {
        // Adds a second event's config with one speaker feature, and a bookmark of that speaker
        // filed under that event.
        server.state().update(root -> {
            ((com.fasterxml.jackson.databind.node.ObjectNode) root.path("configs")).set("e7", com.brivivel.stub.backend.Json.parse((
                    "{'version':1,'data':{'type':'event','id':'e7','card':{'id':'e7','name':'Alpha Expo'},"
                    + "'features':[{'type':'feature-speakers','id':'f-sp7','name':'Guests',"
                    + "'speakers':[{'id':'sp9','type':'speaker','name':'Dan Eyre'}]}]}}").replace('\'', '"').getBytes()));
            ((ArrayNode) root.at("/briefcases/p1")).add(com.brivivel.stub.backend.Json.parse(("{'id':'follow_sp9',"
                    + "'rev':'000000000901','type':'follow','event':'e7','timestamp':1462870000000,'hidden':{'status':false},"
                    + "'attrs':{'targetId':'sp9','targetType':'speaker','featureId':'f-sp7'}}").replace('\'', '"').getBytes()));
        });
        // The sync brings the new bookmark into storage before the screen is shown.
        await(stage(null).briefcaseHelper().sync(), 1);

        BookmarkByEventFragment fragment = show(BookmarkByEventFragment.newInstance());
        // Two more rows, the other event's header and its feature row, which come after the app's
        // own event.
        waitUntil(() -> rows(list(fragment)).size() == 5);
        assertEquals("[Spring Summit Guide, Schedule 1, Speakers 1, Alpha Expo, Guests 1]",
                rows(list(fragment)).toString());
    }

    /**
     * Returns the first briefcase with this id, and a missing id fails the test with an
     * AssertionError.
     */
    static Briefcase find(List<Briefcase> briefcases, String id) {
        for (Briefcase b : briefcases) {
            if (id.equals(b.id)) return b;
        }
        throw new AssertionError("no briefcase " + id);
    }

}
