// Stands for the app's backend: one JSON-RPC request (params and headers) as the backend stand-in's handlers see it.
package com.brivivel.stub.backend;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.Map;

public final class RpcCall {

    public final String method;
    /** Positional params, as the client's Java args. */
    public final ArrayNode params;
    public final State state;
    /** Header {@code X-Api-Key}. */
    public final String apiKey;
    /** Header {@code X-Event-Id}; null for the app stage. */
    public final String eventId;
    /** Header {@code X-Session}; null before login. */
    public final String session;
    /** Header {@code X-Version} (hub.snapshot.fetch). */
    public final String version;
    /** Headers to add to the reply (e.g. {@code X-Session} after a login). */
    final Map<String, String> replyHeaders;

    RpcCall(String method, ArrayNode params, State state, Map<String, String> headers,
            Map<String, String> replyHeaders) {
        this.method = method;
        this.params = params;
        this.state = state;
        this.apiKey = headers.get("x-api-key");
        this.eventId = headers.get("x-event-id");
        this.session = headers.get("x-session");
        this.version = headers.get("x-version");
        this.replyHeaders = replyHeaders;
    }

    /** Param {@code i}, a missing node when absent. */
    public JsonNode param(int i) {
        return params.path(i);
    }

    /** Param {@code i} as text; null when absent or JSON null. */
    public String str(int i) {
        return Json.text(params.get(i));
    }

    /** Param {@code i} as text, refused when absent or empty. */
    public String required(int i, String name) {
        String s = str(i);
        if (s == null || s.isEmpty()) {
            throw RpcException.badParams("Missing " + name);
        }
        return s;
    }

    /** Param {@code i} as an object, refused otherwise. */
    public ObjectNode object(int i, String name) {
        JsonNode n = params.get(i);
        if (!(n instanceof ObjectNode)) {
            throw RpcException.badParams("Missing " + name);
        }
        return (ObjectNode) n;
    }

    /** The stage key of this call: the event id, or "s_" + appId for the app stage. */
    public String stage() {
        return state.stageKey(eventId);
    }

    /** The logged-in profile id, or null. */
    public String profileIdOrNull() {
        return session == null ? null : Json.text(state.obj("sessions").get(session));
    }

    /** The logged-in profile id; refused with "Not logged in" when the session is unknown. */
    public String profileId() {
        String id = profileIdOrNull();
        if (id == null || state.profile(id) == null) {
            throw RpcException.notLoggedIn();
        }
        return id;
    }

    public ObjectNode profile() {
        return state.profile(profileId());
    }

    public void replyHeader(String name, String value) {
        replyHeaders.put(name, value);
    }
}
