/*
 * Tests BookmarkController against the backend seeded by NotesTestBase. Toggling a bookmark stores
 * it locally and uploads it as a briefcase whose id joins a prefix and the target id: follow_ for
 * places, speakers and attendees, and schedule_ for sessions. The server copy is read with
 * onServer and polled until it carries a rev, which means the upload finished. A second
 * BriefcaseHelper from the stage then reloads storage and syncs, and after updateBookmarks the
 * controller must still report the same state.
 */
package com.brivivel.android.app.notes;

import com.brivivel.android.app.model.briefcase.Briefcase;
import com.brivivel.android.app.model.features.items.Place;
import com.brivivel.android.app.model.features.items.Session;
import com.brivivel.android.app.model.features.items.Speaker;
import com.brivivel.android.app.persistance.BriefcaseHelper;
import com.brivivel.android.app.widget.controller.BookmarkController;

import org.junit.Test;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Bookmarks underneath the rows: a bookmark is stored for the stage, uploaded, kept by a restart (the
 * stored list) and by a sync; removing it hides it everywhere; a session's bookmark is its entry
 * in my schedule.
 */
public class BookmarkControllerTest extends NotesTestBase {

    /**
     * Sets the three fields a bookmark is keyed on and returns the same object, so that an item
     * can be built in one expression.
     */
    private static <T extends com.brivivel.android.app.model.features.items.BaseItem> T item(T item, String id,
                                                                                           String type, String featureId) {
        item.id = id;
        item.type = type;
        item.featureId = featureId;
        return item;
    }

    @Test
    public void bookmarksOfEachKindAreKeptAndSynced() throws Exception {
        BookmarkController controller = stage(null).bookmarkController();
        Session session = item(new Session(), "se1", "session", "f-schedule");
        Place place = item(new Place(), "pl2", "place", "f-maps");

        controller.toggleBookmark(session);
        controller.toggleBookmark(place);
        // A lambda also works as a bookmarkable item, and the server records it with targetType
        // attendee.
        controller.toggleBookmark(() -> "a9");
        assertTrue(controller.isBookmarked(session));
        assertTrue(controller.isBookmarked(place));
        // A fresh lambda with the same id counts as bookmarked, so bookmarks are matched by id,
        // not by object.
        assertTrue(controller.isBookmarked(() -> "a9"));
        // The rev stays empty until the server has accepted the upload, so a non-empty rev on all
        // three marks the end of uploading.
        waitUntil(() -> onServer("follow_pl2").path("rev").asText().length() > 0
                && onServer("schedule_se1").path("rev").asText().length() > 0
                && onServer("follow_a9").path("rev").asText().length() > 0);
        assertEquals(STAGE, onServer("follow_pl2").path("event").asText());
        assertEquals("f-maps", onServer("follow_pl2").at("/attrs/featureId").asText());
        assertEquals("attendee", onServer("follow_a9").at("/attrs/targetType").asText());
        // A session bookmark goes under a schedule_ id and keeps the session id in attrs, unlike
        // the follow_ briefcases.
        assertEquals("se1", onServer("schedule_se1").at("/attrs/session").asText());

        // a restart reads the stored list; a sync keeps them
        BriefcaseHelper restarted = stage(null).briefcaseHelper();
        // Reads what the first helper saved, as a restarted app would.
        restarted.loadFromStorage();
        await(restarted.sync(), 1);
        // The controller reloads its bookmarks from what is held after the reload and sync.
        controller.updateBookmarks();
        assertTrue(controller.isBookmarked(session));
        assertTrue(controller.isBookmarked(place));
        assertTrue(controller.isBookmarked(() -> "a9"));
    }

    @Test
    public void removingABookmarkHidesItLocallyAndOnTheServer() throws Exception {
        BriefcaseHelper helper = stage(null).briefcaseHelper();
        // The sync brings in the seed's bookmark of sp1, which the assertion below relies on.
        await(helper.sync(), 1);
        BookmarkController controller = stage(null).bookmarkController();
        Speaker speaker = item(new Speaker(), "sp1", "speaker", "f-speakers");
        assertTrue(controller.isBookmarked(speaker));

        // Toggling an item that is already bookmarked removes the bookmark.
        controller.toggleBookmark(speaker);

        assertFalse(controller.isBookmarked(speaker));
        // The removal is uploaded as hidden.status = true rather than as a deleted briefcase.
        waitUntil(() -> onServer("follow_sp1").at("/hidden/status").asBoolean());
        await(helper.sync(), 1);
        // A sync after the removal does not bring the bookmark back.
        assertFalse(controller.isBookmarked(speaker));

        controller.toggleBookmark(speaker);
        assertTrue(controller.isBookmarked(speaker));
        // Bookmarking again reuses the hidden briefcase, so storage holds exactly one follow_sp1.
        List<Briefcase> stored = stored();
        assertEquals(1, count(stored, "follow_sp1"));
    }

    /**
     * Counts the briefcases with this id, giving 0 when none match.
     */
    private static int count(List<Briefcase> briefcases, String id) {
        int n = 0;
        for (Briefcase b : briefcases) {
            if (id.equals(b.id)) n++;
        }
        return n;
    }
}
