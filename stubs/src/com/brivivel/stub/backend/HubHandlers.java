// Stands for the app's backend: the hub calls (config snapshots, event cards, demo requests) of the backend stand-in.
package com.brivivel.stub.backend;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.Iterator;
import java.util.Map;

final class HubHandlers {

    private HubHandlers() {
    }

    static void register(BackendServer s) {
        s.rpc("hub.snapshot.fetch", HubHandlers::snapshotFetch);
        s.rpc("hub.snapshot.eventCard", HubHandlers::eventCard);
        s.rpc("hub.requestDemo", HubHandlers::requestDemo);
    }

    /** The stored AppStageConfig of the stage (X-Event-Id, or the app); HTTP 304 when X-Version is its version. */
    private static JsonNode snapshotFetch(RpcCall call) {
        if (call.apiKey == null) {
            throw new RpcException(403, "Unknown api key");
        }
        JsonNode config = call.state.obj("configs").get(call.stage());
        if (config == null) {
            throw new RpcException(404, "Unknown event " + call.eventId);
        }
        if (call.version != null && call.version.equals(config.path("version").asText())) {
            throw RpcException.status(304);
        }
        return config.deepCopy();
    }

    /** eventId → client's card version in; eventId → {code, data}: 200 with the card, 304 unchanged, 404 unknown. */
    private static JsonNode eventCard(RpcCall call) {
        ObjectNode versions = call.object(0, "event versions");
        ObjectNode cards = call.state.obj("eventCards");
        ObjectNode out = Json.obj();
        Iterator<Map.Entry<String, JsonNode>> it = versions.fields();
        while (it.hasNext()) {
            Map.Entry<String, JsonNode> e = it.next();
            JsonNode card = cards.get(e.getKey());
            ObjectNode answer = out.putObject(e.getKey());
            if (card == null) {
                answer.put("code", 404);
            } else if (!e.getValue().isNull() && e.getValue().asText().equals(card.path("version").asText())) {
                answer.put("code", 304);
            } else {
                answer.put("code", 200);
                answer.set("data", card.deepCopy());
            }
        }
        return out;
    }

    /** Records a demo request (email, name, surname, organisation). */
    private static JsonNode requestDemo(RpcCall call) {
        ObjectNode request = call.state.arr("demoRequests").addObject();
        request.put("apiKey", call.apiKey);
        request.put("email", call.required(0, "email"));
        request.put("name", call.str(1));
        request.put("surname", call.str(2));
        request.put("organisation", call.str(3));
        request.put("time", System.currentTimeMillis());
        return request.deepCopy();
    }
}
