// Stands for the app's backend: a JSON-RPC error (or a bare HTTP status such as 304) of the backend stand-in.
package com.brivivel.stub.backend;

public class RpcException extends RuntimeException {

    /** JSON-RPC error code, sent in {@code error.code}. */
    public final int code;
    /** When not 0, the reply is this HTTP status with no body instead of a JSON-RPC error. */
    public final int httpStatus;

    public RpcException(int code, String message) {
        this(code, message, 0);
    }

    private RpcException(int code, String message, int httpStatus) {
        super(message);
        this.code = code;
        this.httpStatus = httpStatus;
    }

    public static RpcException status(int httpStatus) {
        return new RpcException(0, "HTTP " + httpStatus, httpStatus);
    }

    public static RpcException notLoggedIn() {
        return new RpcException(401, "Not logged in");
    }

    public static RpcException badParams(String message) {
        return new RpcException(-32602, message);
    }
}
