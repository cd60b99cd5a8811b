// Stands for the app's backend: one attendee, an attendee's activity and push token registration in the backend stand-in.
package com.brivivel.stub.backend;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.TextNode;

import java.util.ArrayList;
import java.util.List;

/**
 * Per stage: root.attendees[stage] and root.timeline[stage] (activity = the attendee's own posts and photos).
 * Push tokens are kept in root.pushTokens[profileId].
 */
final class PeopleHandlers {

    static final int ACTIVITY_PAGE = 30;

    private PeopleHandlers() {
    }

    static void register(BackendServer s) {
        s.rpc("attendeeFetch", PeopleHandlers::attendeeFetch);
        s.rpc("activityFetch", PeopleHandlers::activityFetch);
        s.rpc("pushRegister", PeopleHandlers::pushRegister);
    }

    private static JsonNode attendeeFetch(RpcCall call) {
        String id = call.required(0, "attendeeId");
        for (JsonNode attendee : call.state.arr("attendees", call.stage())) {
            if (id.equals(attendee.path("id").asText())) {
                return attendee.deepCopy();
            }
        }
        throw new RpcException(404, "Attendee not found");
    }

    private static JsonNode activityFetch(RpcCall call) {
        String attendeeId = call.required(1, "attendeeId");
        List<JsonNode> own = new ArrayList<>();
        for (JsonNode item : call.state.arr("timeline", call.stage())) {
            if (attendeeId.equals(item.path("ownerId").asText()) && !item.path("hidden").path("status").asBoolean(false)
                    && ("post".equals(item.path("type").asText()) || "photo".equals(item.path("type").asText()))) {
                own.add(item);
            }
        }
        return State.pageByCursor(own, call.str(0), ACTIVITY_PAGE);
    }

    private static JsonNode pushRegister(RpcCall call) {
        String token = call.required(0, "registrationId");
        String profileId = call.profileId();
        call.state.update(root -> root.with("pushTokens").put(profileId, token));
        return TextNode.valueOf("ok");
    }
}
