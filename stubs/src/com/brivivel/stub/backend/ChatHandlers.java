// Stands for the app's backend: private chat between badges (chatFetch, chatSend) in the backend stand-in.
package com.brivivel.stub.backend;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.ArrayList;
import java.util.List;

/** Messages are root.chat [{id, entry: {fromBadge, toBadge, text, createdAt}}]. */
final class ChatHandlers {

    static final int CHAT_PAGE = 20;

    private ChatHandlers() {
    }

    static void register(BackendServer s) {
        s.rpc("chatFetch", ChatHandlers::chatFetch);
        s.rpc("chatSend", ChatHandlers::chatSend);
    }

    /** Messages to or from any of my badges, newest first, by cursor. */
    private static JsonNode chatFetch(RpcCall call) {
        String me = call.profileId();
        List<JsonNode> mine = new ArrayList<>();
        for (JsonNode m : call.state.arr("chat")) {
            if (me.equals(call.state.badgeOwner(m.path("entry").path("fromBadge").path("id").asText()))
                    || me.equals(call.state.badgeOwner(m.path("entry").path("toBadge").path("id").asText()))) {
                mine.add(m);
            }
        }
        return State.pageByCursor(mine, call.str(0), CHAT_PAGE);
    }

    /**
     * chatSend(fromBadgeId, toBadgeId, text): [messageId]. The sender badge must be mine; refused with
     * "Recipient disabled messaging." when the recipient's profile setting disable_messaging is true.
     */
    private static JsonNode chatSend(RpcCall call) {
        String me = call.profileId();
        ObjectNode from = call.state.badge(call.required(0, "fromBadgeId"));
        ObjectNode to = call.state.badge(call.required(1, "toBadgeId"));
        String text = call.str(2);
        if (from == null || !me.equals(call.state.badgeOwner(from.path("id").asText()))) {
            throw new RpcException(403, "Not your badge");
        }
        if (to == null) {
            throw new RpcException(404, "Recipient not found");
        }
        if (text == null || text.trim().isEmpty()) {
            throw RpcException.badParams("Empty message");
        }
        ObjectNode recipient = call.state.profile(call.state.badgeOwner(to.path("id").asText()));
        if (recipient != null && "true".equals(recipient.path("settings").path("disable_messaging").asText())) {
            throw new RpcException(403, "Recipient disabled messaging.");
        }
        ObjectNode message = call.state.arr("chat").addObject();
        String id = call.state.next();
        message.put("id", id);
        ObjectNode entry = message.putObject("entry");
        entry.set("fromBadge", from.deepCopy());
        entry.set("toBadge", to.deepCopy());
        entry.put("text", text);
        entry.put("createdAt", Json.now());
        return Json.arr().add(id);
    }
}
