// Stands for the app's backend: the in-memory data of the backend stand-in, a Jackson tree seeded from stubs/seed.
package com.brivivel.stub.backend;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

/**
 * Everything the server holds, as one tree (the seed file's layout, see stubs/seed/README.md).
 * Ids of ordered things (timeline items, messages, notifications) and revs are numeric strings of
 * {@link #WIDTH} digits from one counter ({@code seq}), so String order is numeric order.
 * Handlers run under this object's lock; tests read through {@link #at(String)} and change through
 * {@link #update(Consumer)}.
 */
public final class State {

    public static final int WIDTH = 12;

    private final ObjectNode root;

    State(ObjectNode root) {
        this.root = root;
    }

    /** The live tree; only for handlers, which run under the lock. */
    public ObjectNode root() {
        return root;
    }

    /** A copy of the node at a JSON pointer (e.g. "/briefcases/p1"), a missing node when absent. */
    public synchronized JsonNode at(String pointer) {
        return root.at(pointer).deepCopy();
    }

    /** Changes the tree under the lock (tests use it to arrange server-side changes). */
    public synchronized void update(Consumer<ObjectNode> change) {
        change.accept(root);
    }

    /** The next value of the counter as an id or rev: a numeric string of {@link #WIDTH} digits. */
    public String next() {
        long n = root.path("seq").asLong(0) + 1;
        root.put("seq", n);
        return String.format("%0" + WIDTH + "d", n);
    }

    public ObjectNode obj(String key) {
        return Json.objAt(root, key);
    }

    public ArrayNode arr(String key) {
        return Json.arrAt(root, key);
    }

    /** The array {@code root[key][sub]}, created when absent (e.g. a stage's timeline). */
    public ArrayNode arr(String key, String sub) {
        return Json.arrAt(obj(key), sub);
    }

    // ---- the app ----

    public String apiKey() {
        return root.path("app").path("apiKey").asText();
    }

    public String appId() {
        return root.path("app").path("appId").asText();
    }

    /** The stage key: the event id, or "s_" + appId for the app stage (the app's own convention). */
    public String stageKey(String eventId) {
        return eventId == null || eventId.isEmpty() ? "s_" + appId() : eventId;
    }

    // ---- people ----

    public ObjectNode profile(String profileId) {
        JsonNode p = obj("profiles").get(profileId);
        return p instanceof ObjectNode ? (ObjectNode) p : null;
    }

    /** The badges of a profile (root.badges[profileId]). */
    public ArrayNode badgesOf(String profileId) {
        return arr("badges", profileId);
    }

    /** The owner profile id of a badge, or null. */
    public String badgeOwner(String badgeId) {
        Iterator<Map.Entry<String, JsonNode>> it = obj("badges").fields();
        while (it.hasNext()) {
            Map.Entry<String, JsonNode> e = it.next();
            if (Json.find(e.getValue(), "id", badgeId) != null) {
                return e.getKey();
            }
        }
        return null;
    }

    public ObjectNode badge(String badgeId) {
        String owner = badgeOwner(badgeId);
        return owner == null ? null : Json.find(badgesOf(owner), "id", badgeId);
    }

    /** The attendee of a profile in a stage, or null. */
    public ObjectNode attendeeOf(String stageKey, String profileId) {
        for (JsonNode a : arr("attendees", stageKey)) {
            if (profileId.equals(a.path("profile").path("id").asText(null))) {
                return (ObjectNode) a;
            }
        }
        return null;
    }

    // ---- paging ----

    /**
     * Rev paging: up to {@code size} items with a rev greater than {@code fromRev} (all when null),
     * oldest rev first, as {"items":[...]}; an empty list ends the client's paging.
     */
    public static ObjectNode pageByRev(ArrayNode items, String fromRev, int size) {
        List<JsonNode> newer = new ArrayList<>();
        for (JsonNode n : items) {
            String rev = n.path("rev").asText("");
            if (fromRev == null || fromRev.isEmpty() || rev.compareTo(fromRev) > 0) {
                newer.add(n);
            }
        }
        newer.sort((a, b) -> a.path("rev").asText("").compareTo(b.path("rev").asText("")));
        ObjectNode page = Json.obj();
        ArrayNode out = page.putArray("items");
        for (int i = 0; i < newer.size() && i < size; i++) {
            out.add(newer.get(i).deepCopy());
        }
        return page;
    }

    /**
     * Cursor paging: newest id first; a null or empty cursor starts at the newest item, another
     * cursor at the item with that id (or the next older one). Answers {"items":[...],"cursor":c}
     * where c is the id of the next older item, or "0" when nothing older is left.
     */
    public static ObjectNode pageByCursor(List<JsonNode> items, String cursor, int size) {
        List<JsonNode> sorted = new ArrayList<>(items);
        sorted.sort((a, b) -> b.path("id").asText("").compareTo(a.path("id").asText("")));
        List<JsonNode> from = new ArrayList<>();
        for (JsonNode n : sorted) {
            if (cursor == null || cursor.isEmpty() || n.path("id").asText("").compareTo(cursor) <= 0) {
                from.add(n);
            }
        }
        ObjectNode page = Json.obj();
        ArrayNode out = page.putArray("items");
        for (int i = 0; i < from.size() && i < size; i++) {
            out.add(from.get(i).deepCopy());
        }
        page.put("cursor", from.size() > size ? from.get(size).path("id").asText() : "0");
        return page;
    }

    public static List<JsonNode> list(JsonNode array) {
        List<JsonNode> out = new ArrayList<>();
        for (JsonNode n : array) {
            out.add(n);
        }
        return out;
    }
}
