/*
 * Unchecked exception for a JSON-RPC error reply; Jackson binds RpcError from the "error" object,
 * and its message becomes the exception message.
 */
package com.brivivel.android.app.rpc;

/**
 * An "error" reply of the JSON-RPC server.
 */
public class JsonRpcException extends RuntimeException {

    public static class RpcError {
        public int code;
        public String message;
    }

    public final RpcError mRpcError;

    public JsonRpcException(RpcError rpcError) {
        super(rpcError.message);
        mRpcError = rpcError;
    }
}
