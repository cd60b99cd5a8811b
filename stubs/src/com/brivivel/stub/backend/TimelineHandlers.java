// Stands for the app's backend: timeline posts and photos, their likes and replies, in the backend stand-in.
package com.brivivel.stub.backend;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

/**
 * Posts live in root.timeline[stage]; their likes and replies in root.likes[itemId] and
 * root.replies[itemId]. Posting, liking and replying need my attendee in the stage, not banned.
 */
final class TimelineHandlers {

    static final int MAX_TEXT = 1000;

    private TimelineHandlers() {
    }

    static void register(BackendServer s) {
        s.rpc("createPost", call -> create(call, "post", call.str(0), null, call.param(1)));
        s.rpc("createPhoto", call -> create(call, "photo", call.str(0), call.required(1, "imageUrl"), call.param(2)));
        s.rpc("fetchTimelinePostThread", call -> thread(call, "post"));
        s.rpc("fetchTimelinePhotoThread", call -> thread(call, "photo"));
        s.rpc("like", TimelineHandlers::like);
        s.rpc("unlike", TimelineHandlers::unlike);
        s.rpc("replyTo", TimelineHandlers::replyTo);
        s.rpc("editReply", TimelineHandlers::editReply);
    }

    /** My attendee in this stage; refused when I have none or it is banned. */
    private static ObjectNode me(RpcCall call) {
        ObjectNode me = call.state.attendeeOf(call.stage(), call.profileId());
        if (me == null) {
            throw new RpcException(403, "Not an attendee of this event");
        }
        if (me.path("isBanned").asBoolean(false)) {
            throw new RpcException(403, "Attendee is banned");
        }
        return me;
    }

    private static String text(String text, boolean mayBeEmpty) {
        String t = text == null ? "" : text.trim();
        if (t.isEmpty() && !mayBeEmpty) {
            throw RpcException.badParams("Empty message");
        }
        if (t.length() > MAX_TEXT) {
            throw RpcException.badParams("Message too long");
        }
        return t;
    }

    private static ArrayNode ids(String... ids) {
        ArrayNode out = Json.arr();
        for (String id : ids) {
            out.add(id);
        }
        return out;
    }

    private static JsonNode create(RpcCall call, String type, String rawText, String imageUrl, JsonNode mentions) {
        ObjectNode me = me(call);
        String text = text(rawText, imageUrl != null);
        ObjectNode item = call.state.arr("timeline", call.stage()).addObject();
        String id = call.state.next();
        item.put("id", id);
        item.put("rev", id);
        item.put("type", type);
        item.put("event", call.stage());
        item.put("ownerId", me.path("id").asText());
        item.set("owner", me.deepCopy());
        item.put("createdAt", Json.now());
        ObjectNode attrs = item.putObject("attrs");
        attrs.put("text", text);
        if (imageUrl != null) {
            attrs.put("image", imageUrl);
        }
        ArrayNode attachments = item.putArray("attachments");
        for (JsonNode m : mentions.isArray() ? mentions : Json.arr()) {
            ObjectNode mention = attachments.addObject();
            mention.put("type", "mention");
            mention.put("id", m.path("id").asText());
            mention.put("name", m.path("name").asText());
        }
        item.put("likesCount", 0);
        item.put("repliesCount", 0);
        item.put("isLiked", false);
        item.putObject("hidden").put("status", false);
        return ids(id, id);
    }

    private static ObjectNode item(RpcCall call, String itemId) {
        ObjectNode item = Json.find(call.state.arr("timeline", call.stage()), "id", itemId);
        if (item == null) {
            throw new RpcException(404, "Not found");
        }
        return item;
    }

    private static JsonNode thread(RpcCall call, String type) {
        ObjectNode item = item(call, call.required(0, "itemId"));
        if (!type.equals(item.path("type").asText())) {
            throw new RpcException(404, "Not found");
        }
        String myProfile = call.profileIdOrNull();
        ObjectNode mine = myProfile == null ? null : call.state.attendeeOf(call.stage(), myProfile);
        String myId = mine == null ? null : mine.path("id").asText();
        ObjectNode out = Json.obj();
        for (String field : new String[]{"id", "type", "owner", "attrs", "attachments", "createdAt"}) {
            out.set(field, item.path(field).deepCopy());
        }
        ArrayNode likes = call.state.arr("likes", item.path("id").asText());
        boolean liked = false;
        for (JsonNode like : likes) {
            liked |= like.path("ownerId").asText().equals(myId) && !like.path("hidden").path("status").asBoolean();
        }
        out.put("isLiked", liked);
        out.set("likes", likes.deepCopy());
        out.set("replies", call.state.arr("replies", item.path("id").asText()).deepCopy());
        return out;
    }

    /** The like count on the item follows the likes that are not hidden. */
    private static void countLikes(ObjectNode item, ArrayNode likes) {
        int n = 0;
        for (JsonNode like : likes) {
            n += like.path("hidden").path("status").asBoolean() ? 0 : 1;
        }
        item.put("likesCount", n);
    }

    private static JsonNode like(RpcCall call) {
        ObjectNode item = item(call, call.required(0, "itemId"));
        ObjectNode me = me(call);
        if (!me.path("id").asText().equals(call.required(1, "attendeeId"))) {
            throw new RpcException(403, "Not your attendee");
        }
        ArrayNode likes = call.state.arr("likes", item.path("id").asText());
        ObjectNode like = Json.find(likes, "ownerId", me.path("id").asText());
        if (like == null) {
            like = likes.addObject();
            like.put("id", call.state.next());
            like.put("ownerId", me.path("id").asText());
            like.set("owner", me.deepCopy());
        }
        like.putObject("hidden").put("status", false);
        countLikes(item, likes);
        return like.path("id");
    }

    private static JsonNode unlike(RpcCall call) {
        ObjectNode item = item(call, call.required(0, "itemId"));
        ObjectNode me = me(call);
        ArrayNode likes = call.state.arr("likes", item.path("id").asText());
        ObjectNode like = Json.find(likes, "ownerId", me.path("id").asText());
        if (like == null || like.path("hidden").path("status").asBoolean()) {
            throw new RpcException(409, "Not liked");
        }
        like.putObject("hidden").put("status", true);
        countLikes(item, likes);
        return like.path("id");
    }

    private static JsonNode replyTo(RpcCall call) {
        ObjectNode item = item(call, call.required(0, "itemId"));
        String text = text(call.str(1), false);
        ObjectNode me = me(call);
        if (!me.path("id").asText().equals(call.required(2, "attendeeId"))) {
            throw new RpcException(403, "Not your attendee");
        }
        ArrayNode replies = call.state.arr("replies", item.path("id").asText());
        ObjectNode reply = replies.addObject();
        String id = call.state.next();
        reply.put("id", id);
        reply.put("rev", id);
        reply.put("text", text);
        reply.put("ownerId", me.path("id").asText());
        reply.set("owner", me.deepCopy());
        reply.put("createdAt", Json.now());
        item.put("repliesCount", replies.size());
        return ids(id, id);
    }

    private static JsonNode editReply(RpcCall call) {
        String replyId = call.required(0, "replyId");
        ObjectNode reply = null;
        for (JsonNode list : call.state.obj("replies")) {
            reply = reply != null ? reply : Json.find(list, "id", replyId);
        }
        if (reply == null) {
            throw new RpcException(404, "Not found");
        }
        ObjectNode me = me(call);
        if (!me.path("id").asText().equals(reply.path("ownerId").asText())) {
            throw new RpcException(403, "Not your reply");
        }
        if (!reply.path("rev").asText().equals(call.str(1))) {
            throw new RpcException(409, "Reply was changed");
        }
        reply.put("text", text(call.str(2), false));
        String rev = call.state.next();
        reply.put("rev", rev);
        return ids(replyId, rev);
    }
}
