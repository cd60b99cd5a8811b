// Stands for the app's backend: JSON helpers of the backend stand-in (Jackson trees).
package com.brivivel.stub.backend;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;

public final class Json {

    public static final ObjectMapper MAPPER = new ObjectMapper();

    private Json() {
    }

    public static ObjectNode obj() {
        return JsonNodeFactory.instance.objectNode();
    }

    public static ArrayNode arr() {
        return JsonNodeFactory.instance.arrayNode();
    }

    public static JsonNode parse(byte[] bytes) {
        try {
            return MAPPER.readTree(bytes);
        } catch (IOException e) {
            throw new RpcException(-32700, "Parse error: " + e.getMessage());
        }
    }

    public static byte[] bytes(JsonNode node) {
        try {
            return MAPPER.writeValueAsBytes(node);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The object under {@code key} of {@code parent}, created when absent. */
    public static ObjectNode objAt(ObjectNode parent, String key) {
        JsonNode n = parent.get(key);
        if (n instanceof ObjectNode) {
            return (ObjectNode) n;
        }
        return parent.putObject(key);
    }

    /** The array under {@code key} of {@code parent}, created when absent. */
    public static ArrayNode arrAt(ObjectNode parent, String key) {
        JsonNode n = parent.get(key);
        if (n instanceof ArrayNode) {
            return (ArrayNode) n;
        }
        return parent.putArray(key);
    }

    /** The first element of {@code array} whose {@code field} has the text {@code value}, or null. */
    public static ObjectNode find(JsonNode array, String field, String value) {
        if (array == null || value == null) {
            return null;
        }
        for (JsonNode n : array) {
            if (value.equals(n.path(field).asText(null))) {
                return (ObjectNode) n;
            }
        }
        return null;
    }

    /** The current time as the models' java.util.Date fields take it (epoch milliseconds, Jackson's default). */
    public static long now() {
        return System.currentTimeMillis();
    }

    /** Null for a missing or JSON null node, else its text. */
    public static String text(JsonNode n) {
        return n == null || n.isNull() || n.isMissingNode() ? null : n.asText();
    }
}
