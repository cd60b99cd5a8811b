// Stands for the app's backend: the user's briefcases (bookmarks, schedule, notes, read marks) in the backend stand-in.
package com.brivivel.stub.backend;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

/** Briefcases are root.briefcases[profileId], each stored as sent plus the server's id and rev. */
final class BriefcaseHandlers {

    static final int BRIEFCASE_PAGE = 50;

    private BriefcaseHandlers() {
    }

    static void register(BackendServer s) {
        s.rpc("briefcaseSave", BriefcaseHandlers::briefcaseSave);
        s.rpc("briefcaseSync", call -> State.pageByRev(call.state.arr("briefcases", call.profileId()), call.str(0), BRIEFCASE_PAGE));
    }

    /** briefcaseSave(briefcase): stores it (replacing the one with its id; a new id when it has none) and answers [id, rev]. */
    private static JsonNode briefcaseSave(RpcCall call) {
        ArrayNode mine = call.state.arr("briefcases", call.profileId());
        ObjectNode b = call.object(0, "briefcase").deepCopy();
        String id = Json.text(b.get("id"));
        if (id == null || id.isEmpty()) {
            id = call.state.next();
        }
        b.put("id", id);
        b.put("rev", call.state.next());
        for (int i = 0; i < mine.size(); i++) {
            if (id.equals(mine.get(i).path("id").asText())) {
                mine.remove(i);
                break;
            }
        }
        mine.add(b);
        return Json.arr().add(id).add(b.get("rev").asText());
    }
}
