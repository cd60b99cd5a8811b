// Stands for the app's backend: one JSON-RPC method of the backend stand-in.
package com.brivivel.stub.backend;

import com.fasterxml.jackson.databind.JsonNode;

public interface RpcHandler {
    /** Returns the {@code result}; throws {@link RpcException} for an error reply. Runs under the state lock. */
    JsonNode handle(RpcCall call);
}
