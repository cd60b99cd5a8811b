/*
 * Body of one JSON-RPC call, serialized from its public fields. Ids come from a process-wide
 * atomic counter, so each request gets a distinct id, starting at 1.
 */
package com.brivivel.android.app.rpc;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * JSON-RPC 2.0 request body: {"jsonrpc":"2.0","id":n,"method":...,"params":[...]}.
 */
public class RpcRequest {

    private static final AtomicInteger sIds = new AtomicInteger();

    public final String jsonrpc = "2.0";
    public final int id = sIds.incrementAndGet();
    public final String method;
    public final Object[] params;

    public RpcRequest(String method, Object... params) {
        this.method = method;
        this.params = params;
    }
}
