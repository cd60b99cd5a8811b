/*
 * Exercises BriefcaseHelper against the backend test server as one logged-in user, with the helper
 * taken from the e1 stage. Each test checks briefcases in two places: the helper's local storage,
 * and the server state under /briefcases/p1. Uploads finish asynchronously, so the tests poll with
 * waitUntil instead of asserting right after saveLocal or sync. Two tests replace a server RPC
 * handler and call restart("social") in a finally block once they are done.
 */
package com.brivivel.android.app.persistance;

import com.brivivel.android.app.BackendTestBase;
import com.brivivel.android.app.model.briefcase.Briefcase;
import com.brivivel.android.app.model.briefcase.FollowBriefcase;
import com.brivivel.stub.backend.RpcException;
import com.brivivel.stub.backend.State;

import org.junit.Test;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The briefcase store: a saved briefcase is uploaded and keeps the server's rev; sync() merges the
 * server's newer briefcases with local-only ones and uploads those.
 */
public class BriefcaseHelperTest extends BackendTestBase {

    @Test
    public void saveLocalUploadsAndKeepsServerRev() throws Exception {
        login("anna@example.com", "secret1");
        BriefcaseHelper helper = stage("e1").briefcaseHelper();

        helper.saveLocal(new FollowBriefcase("e1", "a5", "attendee", "feature-people"));

        // An empty rev marks a briefcase the server has not yet confirmed. Waiting for it to fill
        // therefore waits out the upload.
        waitUntil(() -> !helper.getBriefcases().get(0).rev.isEmpty());
        Briefcase saved = helper.loadFromStorage().get(0);
        // The stored id comes from the follow target: the FollowBriefcase for a5 is kept as
        // follow_a5.
        assertEquals("follow_a5", saved.id);
        assertEquals(serverRevOf(saved.id), saved.rev);
    }

    @Test
    public void syncMergesServerAndLocalOnlyBriefcases() throws Exception {
        login("anna@example.com", "secret1");
        BriefcaseHelper helper = stage("e1").briefcaseHelper();
        FollowBriefcase localOnly = new FollowBriefcase("e1", "a2x", "attendee", "feature-people");
        // The briefcase is written straight into the local_briefcases preference, past the helper.
        // It exists locally but not on the server.
        appPrefs().edit()
                .putString("local_briefcases", mapper().writeValueAsString(java.util.Collections.singletonList(localOnly)))
                .commit();

        // The server's count is taken before sync. With, for example, 3 briefcases on the server,
        // the merged list must hold 4, and the server must hold 4 once the local-only one is
        // uploaded.
        int onServer = server.state().at("/briefcases/p1").size();

        // await with a count of 1 waits for one emission. Its first value is the merged list.
        List<Briefcase> merged = await(helper.sync(), 1).get(0);

        assertEquals(onServer + 1, merged.size());
        // isBookmarked takes a lambda that gives an id. a2 is expected from the server side and
        // a2x from the local-only entry.
        assertTrue(helper.isBookmarked(() -> "a2"));
        assertTrue(helper.isBookmarked(() -> "a2x"));
        for (Briefcase b : helper.loadFromStorage()) {
            // Every stored briefcase must carry the rev the server holds, which shows the
            // local-only one was uploaded as well. The id serves as the assertion message.
            assertEquals(b.id, serverRevOf(b.id), b.rev);
        }
        assertEquals(onServer + 1, server.state().at("/briefcases/p1").size());
    }

    @Test
    public void theRevReachesTheStoredCopyAfterAReloadAndAFailedUploadEmptiesIt() throws Exception {
        login("anna@example.com", "secret1");
        BriefcaseHelper helper = stage("e1").briefcaseHelper();
        helper.saveLocal(new FollowBriefcase("e1", "a5", "attendee", "feature-people"));
        // This read happens before the upload's answer arrives. The next lines check that such an
        // earlier read does not keep the later rev out of storage.
        helper.loadFromStorage();   // as the preference listener does, before the answer
        waitUntil(() -> !helper.loadFromStorage().get(0).rev.isEmpty());
        assertEquals(serverRevOf("follow_a5"), helper.loadFromStorage().get(0).rev);

        // From here every briefcaseSave call fails with a 500, so the edited save below cannot be
        // confirmed.
        server.rpc("briefcaseSave", call -> {
            throw new RpcException(500, "down");
        });
        try {
            Briefcase edited = helper.loadFromStorage().get(0);
            edited.hidden.status = true;
            helper.saveLocal(edited);
            // After the failed upload, the edited copy's rev is expected to read empty again.
            waitUntil(() -> helper.loadFromStorage().get(0).rev.isEmpty());
        } finally {
            restart("social");
        }
    }

    @Test
    public void aBriefcaseSavedWhileSyncIsOutIsKept() throws Exception {
        login("anna@example.com", "secret1");
        BriefcaseHelper helper = stage("e1").briefcaseHelper();
        // The handler pages the server's briefcases by rev, 50 at a time. While it answers the
        // empty final page, it saves a new briefcase, so the save lands during the sync.
        server.rpc("briefcaseSync", call -> {
            com.fasterxml.jackson.databind.node.ObjectNode page =
                    State.pageByRev(call.state.arr("briefcases", call.profileId()), call.str(0), 50);
            if (page.path("items").size() == 0) {   // the last page: saved while the answer is out
                helper.saveLocal(new FollowBriefcase("e1", "a7", "attendee", "feature-people"));
            }
            return page;
        });
        try {
            await(helper.sync(), 1);
            // The a7 briefcase saved mid-sync must survive the merge, both as a bookmark and in
            // storage.
            assertTrue(helper.isBookmarked(() -> "a7"));
            assertTrue(helper.loadFromStorage().stream().anyMatch(b -> b.id.equals("follow_a7")));
        } finally {
            restart("social");
        }
    }

    /**
     * Gives the rev the server state keeps for this id among p1's briefcases, or null when no
     * briefcase has that id.
     */
    private static String serverRevOf(String id) {
        for (com.fasterxml.jackson.databind.JsonNode b : server.state().at("/briefcases/p1")) {
            if (id.equals(b.get("id").asText())) {
                return b.get("rev").asText();
            }
        }
        return null;
    }
}
