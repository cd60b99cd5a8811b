// Stands for the Keen IO analytics API (the paths io.keen:keen-client-api-java 2.1.0 posts to) in the backend stand-in.
package com.brivivel.stub.backend;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.Iterator;
import java.util.Map;

/** Events are kept under keen/{projectId}/{collection}, in arrival order. */
final class KeenRoutes {

    private KeenRoutes() {
    }

    static void register(BackendServer s) {
        // one event: POST /3.0/projects/{projectId}/events/{collection}
        s.route("POST", "/3.0/projects/([^/]+)/events/([^/]+)", 201, (m, body, state) -> {
            if (!(body instanceof ObjectNode)) {
                throw RpcException.status(400);
            }
            collection(state, m.group(1), m.group(2)).add(body);
            ObjectNode out = Json.obj();
            out.put("created", true);
            return out;
        });
        // the kept events of a collection (for tests and runs; not a Keen query)
        s.route("GET", "/3.0/projects/([^/]+)/events/([^/]+)", 200,
                (m, body, state) -> collection(state, m.group(1), m.group(2)).deepCopy());
        // a batch: POST /3.0/projects/{projectId}/events with {collection: [events]}
        s.route("POST", "/3.0/projects/([^/]+)/events", 200, (m, body, state) -> {
            if (!(body instanceof ObjectNode)) {
                throw RpcException.status(400);
            }
            ObjectNode out = Json.obj();
            Iterator<Map.Entry<String, JsonNode>> it = body.fields();
            while (it.hasNext()) {
                Map.Entry<String, JsonNode> e = it.next();
                ArrayNode results = out.putArray(e.getKey());
                for (JsonNode event : e.getValue()) {
                    collection(state, m.group(1), e.getKey()).add(event);
                    results.addObject().put("success", true);
                }
            }
            return out;
        });
    }

    private static ArrayNode collection(State state, String project, String name) {
        return Json.arrAt(Json.objAt(state.obj("keen"), project), name);
    }
}
