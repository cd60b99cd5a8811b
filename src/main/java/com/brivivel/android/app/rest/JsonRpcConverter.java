/*
 * Converts Retrofit bodies with one Jackson mapper. A reply carrying "jsonrpc" is unwrapped to its
 * "result", and an "error" reply is thrown as a JsonRpcException inside a ConversionException;
 * ERROR_HANDLER later lifts it out of the Retrofit error. Requests are written as UTF-8 JSON.
 */
package com.brivivel.android.app.rest;

import com.brivivel.android.app.rpc.JsonRpcException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;

import retrofit.converter.ConversionException;
import retrofit.converter.Converter;
import retrofit.mime.TypedByteArray;
import retrofit.mime.TypedInput;
import retrofit.mime.TypedOutput;

/**
 * Jackson converter. A JSON-RPC reply ({"jsonrpc":...}) gives its "result"; its "error" becomes a
 * {@link JsonRpcException} (unwrapped again by {@link #ERROR_HANDLER}). Other bodies are read as is.
 */
public class JsonRpcConverter implements Converter {

    private final ObjectMapper mapper;

    public JsonRpcConverter(ObjectMapper mapper) {
        this.mapper = mapper;
    }

    @Override
    public Object fromBody(TypedInput body, Type type) throws ConversionException {
        try (InputStream in = body.in()) {
            JsonNode node = mapper.readTree(in);
            if (node != null && node.has("jsonrpc")) {
                if (node.hasNonNull("error")) {
                    // fromBody may only throw ConversionException, so the RPC error travels inside
                    // one as its cause.
                    throw new ConversionException(new JsonRpcException(
                            mapper.treeToValue(node.get("error"), JsonRpcException.RpcError.class)));
                }
                // A reply with no "result" field leaves node null, and null is then returned.
                node = node.get("result");
            }
            // The tree is re-read as tokens so a generic target type such as Map<String,
            // EventCardResponse> is bound in full.
            return node == null ? null
                    : mapper.readValue(mapper.treeAsTokens(node), mapper.getTypeFactory().constructType(type));
        } catch (IOException e) {
            throw new ConversionException(e);
        }
    }

    @Override
    public TypedOutput toBody(Object object) {
        try {
            return new TypedByteArray("application/json; charset=UTF-8", mapper.writeValueAsBytes(object));
        } catch (IOException e) {
            // toBody cannot throw a checked exception, so a write failure surfaces unchecked.
            throw new IllegalArgumentException(e);
        }
    }

    /** Hands an RPC error to subscribers as the JsonRpcException itself. */
    public static final retrofit.ErrorHandler ERROR_HANDLER = error -> {
        Throwable cause = error.getCause();
        // Only the chain ConversionException then JsonRpcException, as built in fromBody, is
        // unwrapped; any other error passes through unchanged.
        if (cause instanceof ConversionException && cause.getCause() instanceof JsonRpcException) {
            return cause.getCause();
        }
        return error;
    };
}
