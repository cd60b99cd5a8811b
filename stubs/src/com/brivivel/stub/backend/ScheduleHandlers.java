// Stands for the app's backend: a session's quick polls, poll votes and ratings in the backend stand-in.
package com.brivivel.stub.backend;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.fasterxml.jackson.databind.node.TextNode;

/**
 * Quick polls are the "quickpoll" items of a stage's timeline (root.timeline[stage]); the
 * server-only {@code entry.session} links a poll to a session and {@code entry.votes}
 * ({profileId: optionId}) keeps the votes; {@code entry.voted} is answered per caller
 * (1-based index of my option, 0 when I have not voted).
 */
final class ScheduleHandlers {

    private ScheduleHandlers() {
    }

    static void register(BackendServer s) {
        s.rpc("pollsForSession", ScheduleHandlers::pollsForSession);
        s.rpc("quickPollVote", ScheduleHandlers::quickPollVote);
    }

    private static JsonNode pollsForSession(RpcCall call) {
        String sessionId = call.required(0, "sessionId");
        String me = call.profileIdOrNull();
        ObjectNode out = Json.obj();
        ArrayNode items = out.putArray("items");
        for (JsonNode item : call.state.arr("timeline", call.stage())) {
            if ("quickpoll".equals(item.path("type").asText())
                    && sessionId.equals(item.path("entry").path("session").asText(null))) {
                items.add(forCaller((ObjectNode) item, me));
            }
        }
        return out;
    }

    private static JsonNode quickPollVote(RpcCall call) {
        String pollId = call.required(0, "pollId");
        String optionId = call.required(1, "optionId");
        String me = call.profileId();
        ObjectNode poll = null;
        for (JsonNode item : call.state.arr("timeline", call.stage())) {
            JsonNode entry = item.path("entry");
            if ("quickpoll".equals(item.path("type").asText())
                    && (pollId.equals(item.path("id").asText(null)) || pollId.equals(entry.path("id").asText(null)))) {
                poll = (ObjectNode) entry;
            }
        }
        if (poll == null) {
            throw RpcException.badParams("Unknown poll");
        }
        if (!"open".equals(poll.path("status").asText())) {
            throw RpcException.badParams("Poll is closed");
        }
        ObjectNode option = Json.find(poll.path("options"), "id", optionId);
        if (option == null) {
            throw RpcException.badParams("Unknown option");
        }
        ObjectNode votes = Json.objAt(poll, "votes");
        if (votes.has(me)) {
            throw RpcException.badParams("Already voted");
        }
        votes.put(me, optionId);
        option.put("votes", option.path("votes").asInt(0) + 1);
        return TextNode.valueOf(optionId);
    }

    /** A copy of the poll item with {@code entry.voted} for the caller and without the votes. */
    private static JsonNode forCaller(ObjectNode item, String me) {
        ObjectNode copy = item.deepCopy();
        ObjectNode entry = (ObjectNode) copy.path("entry");
        String mine = me == null ? null : Json.text(entry.path("votes").get(me));
        int voted = 0;
        int i = 0;
        for (JsonNode option : entry.path("options")) {
            i++;
            if (mine != null && mine.equals(option.path("id").asText())) {
                voted = i;
            }
        }
        entry.put("voted", voted);
        entry.remove("votes");
        return copy;
    }
}
