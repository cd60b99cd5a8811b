// Stands for the app's backend: the social data the app caches (attendees, timeline, ads, notifications, badges, events) in the backend stand-in.
package com.brivivel.stub.backend;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.NullNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

/**
 * Per stage (X-Event-Id, or "s_"+appId): root.attendees/timeline/ads[stage]. Per profile:
 * root.notifications/badges[profileId]. root.events lists the app's events.
 */
final class SocialHandlers {

    static final int ATTENDEE_PAGE = 50;
    static final int ADS_PAGE = 20;
    static final int TIMELINE_PAGE = 10;
    static final int NOTIFY_PAGE = 20;

    private SocialHandlers() {
    }

    static void register(BackendServer s) {
        s.rpc("attendeeMe", SocialHandlers::attendeeMe);
        s.rpc("attendeeAll", call -> State.pageByRev(call.state.arr("attendees", call.stage()), call.str(0), ATTENDEE_PAGE));
        s.rpc("adsAll", call -> State.pageByRev(call.state.arr("ads", call.stage()), call.str(0), ADS_PAGE));
        s.rpc("timelineFetch", call -> State.pageByCursor(State.list(call.state.arr("timeline", call.stage())), call.str(0), TIMELINE_PAGE));
        s.rpc("notifyFetch", call -> State.pageByCursor(State.list(call.state.arr("notifications", call.profileId())), call.str(0), NOTIFY_PAGE));
        s.rpc("badgesList", SocialHandlers::badgesList);
        s.rpc("eventList", SocialHandlers::eventList);
    }

    /** My attendee in this stage, or null when I have none there (or am not logged in). */
    private static JsonNode attendeeMe(RpcCall call) {
        ObjectNode me = call.profileIdOrNull() == null ? null : call.state.attendeeOf(call.stage(), call.profileId());
        return me == null ? NullNode.getInstance() : me.deepCopy();
    }

    private static JsonNode badgesList(RpcCall call) {
        ObjectNode out = Json.obj();
        out.set("items", call.state.badgesOf(call.profileId()).deepCopy());
        return out;
    }

    /** The app's events; each says whether I attend it ({@code attended}) and carries my attendee there. */
    private static JsonNode eventList(RpcCall call) {
        String me = call.profileIdOrNull();
        ObjectNode out = Json.obj();
        ArrayNode items = out.putArray("items");
        for (JsonNode e : call.state.arr("events")) {
            ObjectNode event = e.deepCopy();
            ObjectNode attendee = me == null ? null : call.state.attendeeOf(event.path("id").asText(), me);
            event.put("attended", attendee != null);
            if (attendee != null) {
                event.set("attendee", attendee.deepCopy());
            } else {
                event.remove("attendee");
            }
            items.add(event);
        }
        return out;
    }
}
