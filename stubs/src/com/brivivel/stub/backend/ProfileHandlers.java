// Stands for the app's backend: sign-up, social logins, account changes, badges, check-in and logout in the backend stand-in.
package com.brivivel.stub.backend;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.BooleanNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Badge tags are root.badgeTags [{id, name, createdAt, hidden}]; password reset requests are kept in
 * root.passwordResets [email]; used Eventbrite tickets in root.eventbriteTickets {orderId|barcode: profileId}.
 */
final class ProfileHandlers {

    private static final List<String> NETWORKS = Arrays.asList("twitter", "facebook", "google", "linkedin");

    private ProfileHandlers() {
    }

    static void register(BackendServer s) {
        s.rpc("login", ProfileHandlers::login);
        s.rpc("signup", ProfileHandlers::signup);
        s.rpc("passwordResetRequest", ProfileHandlers::passwordResetRequest);
        s.rpc("profileConnect", ProfileHandlers::profileConnect);
        s.rpc("profileDisconnect", ProfileHandlers::profileDisconnect);
        s.rpc("accountChangeCredentials", ProfileHandlers::accountChangeCredentials);
        s.rpc("accountChangePassword", ProfileHandlers::accountChangePassword);
        s.rpc("badgeTagsList", call -> {
            ObjectNode out = Json.obj();
            out.set("items", call.state.arr("badgeTags").deepCopy());
            return out;
        });
        s.rpc("badgeCreate", ProfileHandlers::badgeCreate);
        s.rpc("badgeSave", ProfileHandlers::badgeSave);
        s.rpc("logout", call -> {
            call.profileId();
            call.state.obj("sessions").remove(call.session);
            return BooleanNode.TRUE;
        });
    }

    /**
     * login(email, password), or login(network, userId): an unknown network user gets a new
     * social-only account (action "register").
     */
    private static JsonNode login(RpcCall call) {
        String first = call.required(0, "email");
        if (!NETWORKS.contains(first)) {
            ObjectNode account = AccountHandlers.account(call.state, first);
            if (account == null) {
                throw new RpcException(404, "Email not found");
            }
            if (!account.path("password").asText().equals(call.str(1))) {
                throw new RpcException(403, "wrong_email_pass");
            }
            return AccountHandlers.startSession(call, account.path("profileId").asText(), "login");
        }
        String userId = call.required(1, "userId");
        String profileId = socialOwner(call.state, first, userId);
        if (profileId != null) {
            return AccountHandlers.startSession(call, profileId, "login");
        }
        ObjectNode profile = newProfile(call.state);
        Json.objAt(profile, "social").put(first, userId);
        return AccountHandlers.startSession(call, profile.path("id").asText(), "register");
    }

    private static JsonNode signup(RpcCall call) {
        String email = call.required(0, "email");
        String password = call.required(1, "password");
        if (AccountHandlers.account(call.state, email) != null) {
            throw new RpcException(409, "Email is already used");
        }
        ObjectNode profile = newProfile(call.state);
        addAccount(call.state, profile, email, password);
        return AccountHandlers.startSession(call, profile.path("id").asText(), "register");
    }

    private static JsonNode passwordResetRequest(RpcCall call) {
        String email = call.required(0, "email");
        if (AccountHandlers.account(call.state, email) == null) {
            throw new RpcException(404, "Email not found");
        }
        call.state.arr("passwordResets").add(email);
        return BooleanNode.TRUE;
    }

    /** profileConnect(email, password) adds an email login; profileConnect(network, userId) links a network. */
    private static JsonNode profileConnect(RpcCall call) {
        ObjectNode profile = call.profile();
        String first = call.required(0, "email");
        String second = call.required(1, "password");
        if (NETWORKS.contains(first)) {
            String owner = socialOwner(call.state, first, second);
            if (owner != null && !owner.equals(profile.path("id").asText())) {
                throw new RpcException(409, "Social network is linked to another account");
            }
            Json.objAt(profile, "social").put(first, second);
            return BooleanNode.TRUE;
        }
        if (AccountHandlers.account(call.state, first) != null) {
            throw new RpcException(409, "Email is already used");
        }
        addAccount(call.state, profile, first, second);
        return BooleanNode.TRUE;
    }

    /** Unlinks a network; the profile's last way to log in cannot go. */
    private static JsonNode profileDisconnect(RpcCall call) {
        ObjectNode profile = call.profile();
        String network = call.required(0, "network");
        ObjectNode social = Json.objAt(profile, "social");
        int logins = 0;
        Iterator<Map.Entry<String, JsonNode>> it = social.fields();
        while (it.hasNext()) {
            if (!it.next().getValue().asText("").isEmpty()) {
                logins++;
            }
        }
        if (logins <= 1) {
            throw new RpcException(403, "Permission denied");
        }
        social.remove(network);
        Json.objAt(profile, "settings").remove(network + "_metadata");
        return BooleanNode.TRUE;
    }

    private static JsonNode accountChangeCredentials(RpcCall call) {
        String newEmail = call.required(0, "newEmail");
        ObjectNode account = ownAccount(call, call.str(1));
        ObjectNode other = AccountHandlers.account(call.state, newEmail);
        if (other != null && other != account) {
            throw new RpcException(409, "Email is already used");
        }
        account.put("email", newEmail);
        Json.objAt(call.profile(), "social").put("brivivel", newEmail);
        return BooleanNode.TRUE;
    }

    private static JsonNode accountChangePassword(RpcCall call) {
        ownAccount(call, call.str(0)).put("password", call.required(1, "newPassword"));
        return BooleanNode.TRUE;
    }

    private static JsonNode badgeCreate(RpcCall call) {
        ObjectNode badge = call.state.badgesOf(call.profileId()).addObject();
        badge.put("id", call.state.next());
        badge.put("rev", call.state.next());
        badge.set("attrs", call.object(0, "attrs").deepCopy());
        return ids(badge);
    }

    /** Saves the badge's attributes and shows them on every attendee that wears it. */
    private static JsonNode badgeSave(RpcCall call) {
        String id = call.required(0, "id");
        ObjectNode badge = Json.find(call.state.badgesOf(call.profileId()), "id", id);
        if (badge == null) {
            throw new RpcException(403, "Not your badge");
        }
        badge.put("rev", call.state.next());
        badge.set("attrs", call.object(2, "attrs").deepCopy());
        Iterator<JsonNode> stages = call.state.obj("attendees").elements();
        while (stages.hasNext()) {
            for (JsonNode attendee : stages.next()) {
                if (id.equals(attendee.path("badge").path("id").asText())) {
                    ((ObjectNode) attendee).set("badge", badge.deepCopy());
                    ((ObjectNode) attendee).put("rev", call.state.next());
                }
            }
        }
        return ids(badge);
    }

    private static ObjectNode ownAccount(RpcCall call, String password) {
        String me = call.profileId();
        for (JsonNode a : call.state.arr("accounts")) {
            if (me.equals(a.path("profileId").asText())) {
                if (!a.path("password").asText().equals(password)) {
                    throw new RpcException(403, "wrong_email_pass");
                }
                return (ObjectNode) a;
            }
        }
        throw new RpcException(404, "Email not found");
    }

    private static String socialOwner(State state, String network, String userId) {
        Iterator<JsonNode> it = state.obj("profiles").elements();
        while (it.hasNext()) {
            JsonNode p = it.next();
            if (userId.equals(p.path("social").path(network).asText(null))) {
                return p.path("id").asText();
            }
        }
        return null;
    }

    private static ObjectNode newProfile(State state) {
        String id = "p" + state.next();
        ObjectNode profile = state.obj("profiles").putObject(id);
        profile.put("id", id);
        profile.putObject("social");
        profile.putObject("settings");
        profile.put("isBanned", false);
        return profile;
    }

    private static void addAccount(State state, ObjectNode profile, String email, String password) {
        ObjectNode account = state.arr("accounts").addObject();
        account.put("email", email);
        account.put("password", password);
        account.put("profileId", profile.path("id").asText());
        Json.objAt(profile, "social").put("brivivel", email);
    }

    private static ArrayNode ids(ObjectNode badge) {
        ArrayNode out = Json.arr();
        out.add(badge.path("id").asText());
        out.add(badge.path("rev").asText());
        return out;
    }
}
