// Stands for the app's backend: one plain HTTP route (not JSON-RPC) of the backend stand-in.
package com.brivivel.stub.backend;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.regex.Matcher;

public interface HttpRoute {
    /**
     * Answers a request whose path matched the route's pattern; {@code m} holds the pattern's groups,
     * {@code body} the parsed request body (null for a GET). Returns the JSON body of the route's success reply;
     * throws {@link RpcException#status(int)} for another status. Runs under the state lock.
     */
    JsonNode handle(Matcher m, JsonNode body, State state);
}
