// Stands for the app's backend: guide item ratings and the documents the guide config links to.
package com.brivivel.stub.backend;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.Iterator;

/**
 * Ratings are kept per stage under {@code ratings/<stage>/<itemType>:<itemId>} as {rater: stars}; the rater
 * is the logged-in profile, or "anonymous". Documents are the {@code files} object of the state, served as
 * JSON at GET {@code <server>/files/<name>}.
 */
final class GuideHandlers {

    private GuideHandlers() {
    }

    static void register(BackendServer s) {
        s.rpc("itemRating", call -> summary(call, ratings(call)));
        s.rpc("rateItem", GuideHandlers::rateItem);
        s.route("GET", "/files/([^/]+)", 200, (m, body, state) -> {
            JsonNode file = state.obj("files").get(m.group(1));
            if (file == null) {
                throw RpcException.status(404);
            }
            return file.deepCopy();
        });
    }

    /** itemId, itemType, featureId, featureType, stars (1..5) → the item's rating after the vote. */
    private static JsonNode rateItem(RpcCall call) {
        ObjectNode ratings = ratings(call);
        int stars = call.param(4).asInt(0);
        if (stars < 1 || stars > 5) {
            throw RpcException.badParams("rating must be 1..5");
        }
        ratings.put(rater(call), stars);
        return summary(call, ratings);
    }

    private static ObjectNode ratings(RpcCall call) {
        String key = call.required(1, "item type") + ":" + call.required(0, "item id");
        return Json.objAt(Json.objAt(call.state.obj("ratings"), call.stage()), key);
    }

    private static String rater(RpcCall call) {
        String profileId = call.profileIdOrNull();
        return profileId != null ? profileId : "anonymous";
    }

    /** {rating: the caller's own stars (0 = none), average, count}. */
    private static JsonNode summary(RpcCall call, ObjectNode ratings) {
        int sum = 0;
        int count = 0;
        Iterator<JsonNode> it = ratings.elements();
        while (it.hasNext()) {
            sum += it.next().asInt();
            count++;
        }
        ObjectNode out = Json.obj();
        out.put("rating", ratings.path(rater(call)).asInt(0));
        out.put("average", count == 0 ? 0.0 : (double) sum / count);
        out.put("count", count);
        return out;
    }
}
