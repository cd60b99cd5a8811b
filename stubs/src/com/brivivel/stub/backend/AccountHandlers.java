// Stands for the app's backend: accounts, sessions and the profile (login, myProfile, profileSettings) in the backend stand-in.
package com.brivivel.stub.backend;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.NullNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.Locale;
import java.util.UUID;

/** Accounts are root.accounts [{email, password, profileId}]; sessions are root.sessions {token: profileId}. */
final class AccountHandlers {

    private AccountHandlers() {
    }

    static void register(BackendServer s) {
        s.rpc("login", AccountHandlers::login);
        // no session: no profile (null)
        s.rpc("myProfile", call -> call.profileIdOrNull() == null ? NullNode.getInstance() : call.profile().deepCopy());
        s.rpc("profileSettings", AccountHandlers::profileSettings);
    }

    /**
     * login(email, password): a LoginResponse {action, session}; the session token also comes in
     * the reply header X-Session. Refused with "Email not found" or "wrong_email_pass".
     */
    static JsonNode login(RpcCall call) {
        String email = call.required(0, "email");
        String password = call.str(1);
        ObjectNode account = account(call.state, email);
        if (account == null) {
            throw new RpcException(404, "Email not found");
        }
        if (!account.path("password").asText().equals(password)) {
            throw new RpcException(403, "wrong_email_pass");
        }
        return startSession(call, account.path("profileId").asText(), "login");
    }

    /** Opens a session for the profile and answers the LoginResponse (later login kinds reuse it). */
    static ObjectNode startSession(RpcCall call, String profileId, String action) {
        String token = UUID.randomUUID().toString();
        call.state.obj("sessions").put(token, profileId);
        call.replyHeader("X-Session", token);
        ObjectNode out = Json.obj();
        out.put("action", action);
        out.put("session", token);
        out.put("profileId", profileId);
        return out;
    }

    /** The account with this email (case ignored), or null. */
    static ObjectNode account(State state, String email) {
        for (JsonNode a : state.arr("accounts")) {
            if (a.path("email").asText().toLowerCase(Locale.US).equals(email.toLowerCase(Locale.US))) {
                return (ObjectNode) a;
            }
        }
        return null;
    }

    /** profileSettings(key, value): stores the value's text under profile.settings[key] and answers it. */
    private static JsonNode profileSettings(RpcCall call) {
        String key = call.required(0, "key");
        JsonNode value = call.param(1);
        String text = value.isMissingNode() || value.isNull() ? null : (value.isTextual() ? value.asText() : value.toString());
        ObjectNode settings = Json.objAt(call.profile(), "settings");
        settings.put(key, text);
        return settings.get(key);
    }
}
