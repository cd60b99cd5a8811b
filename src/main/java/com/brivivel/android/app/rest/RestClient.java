package com.brivivel.android.app.rest;

import com.brivivel.android.app.model.config.AppStageConfig;
import com.brivivel.android.app.model.events.EventCardResponse;
import com.brivivel.android.app.rpc.RpcRequest;
import com.fasterxml.jackson.databind.JsonNode;

import java.util.Map;

import retrofit.client.Response;
import retrofit.http.Body;
import retrofit.http.Header;
import retrofit.http.POST;
import rx.Observable;

/**
 * JSON-RPC endpoint of the hub and of the social backend. The converter unwraps "result" and
 * raises {@link com.brivivel.android.app.rpc.JsonRpcException} for an "error" reply.
 */
public interface RestClient {

    @POST("/rpc")
    Observable<AppStageConfig> latestSnapshot(@Body RpcRequest request,
                                              @Header("X-Api-Key") String apiKey,
                                              @Header("X-Event-Id") String eventId,
                                              @Header("X-Version") String version);

    @POST("/rpc")
    Observable<Response> requestADemo(@Body RpcRequest request, @Header("X-Api-Key") String apiKey);

    @POST("/rpc")
    Observable<Map<String, EventCardResponse>> eventCards(@Body RpcRequest request,
                                                          @Header("X-Api-Key") String apiKey);

    /** Any social call; the caller converts the result to its type. */
    @POST("/rpc")
    Observable<JsonNode> rpc(@Body RpcRequest request,
                             @Header("X-Api-Key") String apiKey,
                             @Header("X-Event-Id") String eventId,
                             @Header("X-Session") String session);
}
