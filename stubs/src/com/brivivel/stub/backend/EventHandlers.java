// Stands for the app's backend: joining and leaving events, event codes and passwords, Eventbrite tickets, in the backend stand-in.
package com.brivivel.stub.backend;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.BooleanNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.fasterxml.jackson.databind.node.TextNode;

import java.util.Iterator;
import java.util.Map;

/**
 * Data: root.eventCards {eventId: card}; root.attendees[eventId]; root.invites {eventId: [email]} (a list
 * closes check-in to others); root.eventPasswords {eventCode: password}; root.eventbriteOrders
 * [{eventbriteEventId, usedBy (profile id), name, firstName, lastName, email, company, jobTitle, orderId, barcode}].
 */
final class EventHandlers {

    private EventHandlers() {
    }

    static void register(BackendServer s) {
        // no event id: the app's own stage (s_<appId>), as the call's app id tells
        s.rpc("checkin", call -> checkin(call, call.state.stageKey(call.str(0)), call.required(1, "badge id")));
        s.rpc("checkout", EventHandlers::checkout);
        s.rpc("eventCodeLookup", EventHandlers::eventCodeLookup);
        s.rpc("eventPasswordCheck", EventHandlers::eventPasswordCheck);
        s.rpc("eventbriteVerifyOrder", call -> verified(call, order(call, call.str(2), call.str(0), call.str(1), null)));
        s.rpc("eventbriteVerifyBarcode", call -> verified(call, order(call, call.str(1), null, null, call.required(0, "barcode"))));
        s.rpc("eventbriteCheckin", EventHandlers::eventbriteCheckin);
    }

    /** Joins with my badge (the attendee is made on the first join): [attendee id, rev]. The app stage has no card. */
    private static JsonNode checkin(RpcCall call, String eventId, String badgeId) {
        String me = call.profileId();
        ObjectNode card = eventId.equals(call.state.stageKey(null)) ? Json.obj() : card(call, eventId);
        if (!me.equals(call.state.badgeOwner(badgeId))) {
            throw new RpcException(403, "Not your badge");
        }
        long now = Json.now();
        if ("date".equals(card.path("startCheckins").asText()) && now < card.path("startCheckinsDate").asLong()) {
            throw new RpcException(403, "Checkin is not open yet");
        }
        if ("date".equals(card.path("endCheckins").asText()) && now > card.path("endCheckinsDate").asLong()) {
            throw new RpcException(403, "Checkin is closed");
        }
        JsonNode invites = call.state.obj("invites").get(eventId);
        String email = call.profile().path("social").path("brivivel").asText("");
        if (invites != null && !contains(invites, email)) {
            throw new RpcException(403, "Checkin is closed by invitations list");
        }
        ObjectNode attendee = call.state.attendeeOf(eventId, me);
        if (attendee == null) {
            attendee = call.state.arr("attendees", eventId).addObject();
            attendee.put("id", "a" + call.state.next());
            attendee.set("profile", call.profile().deepCopy());
            attendee.put("isBanned", false);
        }
        attendee.set("badge", call.state.badge(badgeId).deepCopy());
        attendee.put("checkedIn", true);
        attendee.put("rev", call.state.next());
        ArrayNode out = Json.arr();
        out.add(attendee.path("id").asText());
        out.add(attendee.path("rev").asText());
        return out;
    }

    /** Leaves the event: my attendee stays (attended) but is no longer checked in. */
    private static JsonNode checkout(RpcCall call) {
        ObjectNode attendee = call.state.attendeeOf(call.required(0, "event id"), call.profileId());
        if (attendee == null) {
            throw new RpcException(404, "Not checked in");
        }
        attendee.put("checkedIn", false);
        attendee.put("rev", call.state.next());
        return BooleanNode.TRUE;
    }

    /** The id of the hidden event with this code. */
    private static JsonNode eventCodeLookup(RpcCall call) {
        String code = call.required(0, "code").trim();
        Iterator<Map.Entry<String, JsonNode>> it = call.state.obj("eventCards").fields();
        while (it.hasNext()) {
            Map.Entry<String, JsonNode> e = it.next();
            if ("hidden".equals(e.getValue().path("visibility").asText())
                    && code.equalsIgnoreCase(e.getValue().path("eventCode").asText())) {
                return TextNode.valueOf(e.getKey());
            }
        }
        throw new RpcException(404, "Wrong event code");
    }

    private static JsonNode eventPasswordCheck(RpcCall call) {
        String password = Json.text(call.state.obj("eventPasswords").get(call.required(0, "event code")));
        if (password == null || !password.equals(call.str(1))) {
            throw new RpcException(403, "Wrong password");
        }
        return BooleanNode.TRUE;
    }

    private static JsonNode eventbriteCheckin(RpcCall call) {
        String me = call.profileId();
        String eventId = call.state.stageKey(call.str(4));
        ObjectNode order = order(call, eventId, call.str(1), call.str(2), call.str(3));
        String usedBy = Json.text(order.get("usedBy"));
        if (usedBy != null && !usedBy.equals(me)) {
            throw new RpcException(403, "Ticket already used");
        }
        JsonNode joined = checkin(call, eventId, call.required(0, "badge id"));
        order.put("usedBy", me);
        return joined;
    }

    /** {status: "verified", or "used" when someone else joined with it; eventbriteAttendee}. */
    private static JsonNode verified(RpcCall call, ObjectNode order) {
        String usedBy = Json.text(order.get("usedBy"));
        ObjectNode out = Json.obj();
        out.put("status", usedBy == null || usedBy.equals(call.profileIdOrNull()) ? "verified" : "used");
        ObjectNode attendee = out.putObject("eventbriteAttendee");
        attendee.setAll(order);
        attendee.remove("usedBy");
        attendee.remove("eventbriteEventId");
        return out;
    }

    /** The order of the event's Eventbrite event with this barcode, or else this email and order id. */
    private static ObjectNode order(RpcCall call, String eventId, String email, String orderId, String barcode) {
        JsonNode ticketing = eventId == null || eventId.startsWith("s_")
                ? call.state.obj("configs").path(call.state.stageKey(null)).path("data").path("ticketing")
                : card(call, eventId).path("ticketing");
        String eventbriteEventId = ticketing.path("eventId").asText("");
        for (JsonNode n : call.state.arr("eventbriteOrders")) {
            if (!eventbriteEventId.isEmpty() && eventbriteEventId.equals(n.path("eventbriteEventId").asText())
                    && (barcode != null && !barcode.isEmpty()
                    ? barcode.equals(n.path("barcode").asText())
                    : n.path("email").asText().equalsIgnoreCase(email) && n.path("orderId").asText().equals(orderId))) {
                return (ObjectNode) n;
            }
        }
        throw new RpcException(404, barcode != null && !barcode.isEmpty() ? "Ticket not found" : "Order not found");
    }

    private static ObjectNode card(RpcCall call, String eventId) {
        JsonNode card = call.state.obj("eventCards").get(eventId);
        if (!(card instanceof ObjectNode)) {
            throw new RpcException(404, "Unknown event");
        }
        return (ObjectNode) card;
    }

    private static boolean contains(JsonNode emails, String email) {
        for (JsonNode n : emails) {
            if (n.asText().equalsIgnoreCase(email)) {
                return true;
            }
        }
        return false;
    }
}
