// Stands for the app's backend (hub + social JSON-RPC at <server>/rpc, BuilderClient settings, Keen analytics): a loopback HTTP server.
package com.brivivel.stub.backend;

import com.brivivel.stub.Loopback;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.NullNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The backend stand-in. {@code BackendServer.start("social", 0)} (or "guide", or a seed file path)
 * listens on 127.0.0.1; {@link #url()} is what the app's {@code brivivel.server.url} setting takes.
 * Calls are answered from {@link #state()}, seeded from {@code stubs/seed/<seed>.json}.
 * A handler group is a class with {@code static void register(BackendServer s)} listed in
 * {@link #registerAll()}; it adds {@code s.rpc("method", handler)} or {@code s.route(...)} lines.
 */
public final class BackendServer {

    private final State state;
    private final Map<String, RpcHandler> rpcs = new HashMap<>();
    private final List<Route> routes = new ArrayList<>();
    private final Loopback http;

    private BackendServer(ObjectNode seed, int port) throws IOException {
        state = new State(seed);
        registerAll();
        http = new Loopback(port, "backend-stand-in", this::serve);
    }

    private void registerAll() {
        HubHandlers.register(this);
        BuilderRoutes.register(this);
        KeenRoutes.register(this);
        AccountHandlers.register(this);
        SocialHandlers.register(this);
        EventHandlers.register(this);
        ChatHandlers.register(this);
        BriefcaseHandlers.register(this);
        TransactionHandlers.register(this);
        ScheduleHandlers.register(this);
        PeopleHandlers.register(this);
        ProfileHandlers.register(this);
        TimelineHandlers.register(this);
        GuideHandlers.register(this);
    }

    /** Starts on 127.0.0.1:{@code port} (0 = a free port) with the seed "social", "guide" or a file path. */
    public static BackendServer start(String seed, int port) {
        try {
            File file = seedFile(seed);
            return new BackendServer((ObjectNode) Json.MAPPER.readTree(file), port);
        } catch (IOException e) {
            throw new IllegalStateException("backend stand-in: cannot start with seed " + seed, e);
        }
    }

    /** Runs the stand-in alone: {@code BackendServer [social|guide|file] [port]}. */
    public static void main(String[] args) throws InterruptedException {
        BackendServer s = start(args.length > 0 ? args[0] : "social", args.length > 1 ? Integer.parseInt(args[1]) : 0);
        System.out.println(s.url());
        Thread.currentThread().join();
    }

    private static File seedFile(String seed) {
        File direct = new File(seed);
        if (direct.isFile()) {
            return direct;
        }
        String dir = System.getProperty("brivivel.stub.seed.dir");
        if (dir != null) {
            return new File(dir, seed + ".json");
        }
        return Loopback.find("seed/" + seed + ".json");
    }

    /** The server's base URL, e.g. {@code http://127.0.0.1:41234/} (the RPC endpoint is {@code <url>rpc}). */
    public String url() {
        return http.url();
    }

    public int port() {
        return http.port();
    }

    /** What the server holds, for tests. */
    public State state() {
        return state;
    }

    public void stop() {
        http.stop();
    }

    /**
     * Registers a JSON-RPC method (its name as the client sends it). A later registration of the
     * same name replaces the earlier one (e.g. a "login" that also takes a network name can
     * delegate e-mail logins to {@code AccountHandlers.login}).
     */
    public void rpc(String method, RpcHandler handler) {
        rpcs.put(method, handler);
    }

    /**
     * Registers a plain HTTP route: {@code httpMethod} and a regex that must match the whole path
     * (any prefix before it is allowed, as the server URL may carry one); a success reply has
     * status {@code okStatus}.
     */
    public void route(String httpMethod, String pathRegex, int okStatus, HttpRoute handler) {
        routes.add(new Route(httpMethod, Pattern.compile("(?:.*)" + pathRegex), okStatus, handler));
    }

    // ---- serving ----

    private void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            byte[] body = Loopback.readAll(ex.getRequestBody());
            if ("POST".equals(ex.getRequestMethod()) && path.endsWith("/rpc")) {
                serveRpc(ex, body);
                return;
            }
            if (ImageStore.serves(path)) {
                ImageStore.serve(ex, path, body, state);
                return;
            }
            for (Route r : routes) {
                Matcher m = r.path.matcher(path);
                if (r.method.equals(ex.getRequestMethod()) && m.matches()) {
                    JsonNode in = body.length == 0 ? null : Json.parse(body);
                    JsonNode out;
                    try {
                        synchronized (state) {
                            out = r.handler.handle(m, in, state);
                        }
                    } catch (RpcException e) {
                        send(ex, e.httpStatus != 0 ? e.httpStatus : 400, null);
                        return;
                    }
                    send(ex, r.okStatus, out);
                    return;
                }
            }
            send(ex, 404, null);
        } catch (RuntimeException e) {
            send(ex, 500, null);
        } finally {
            ex.close();
        }
    }

    private void serveRpc(HttpExchange ex, byte[] body) throws IOException {
        Map<String, String> headers = new HashMap<>();
        for (Map.Entry<String, List<String>> h : ex.getRequestHeaders().entrySet()) {
            if (!h.getValue().isEmpty()) {
                headers.put(h.getKey().toLowerCase(Locale.US), h.getValue().get(0));
            }
        }
        Map<String, String> replyHeaders = new LinkedHashMap<>();
        ObjectNode reply = Json.obj();
        reply.put("jsonrpc", "2.0");
        try {
            JsonNode req = Json.parse(body);
            reply.set("id", req.get("id"));
            String method = req.path("method").asText();
            RpcHandler handler = rpcs.get(method);
            if (handler == null) {
                throw new RpcException(-32601, "Method not found: " + method);
            }
            JsonNode params = req.get("params");
            ArrayNode args = params instanceof ArrayNode ? (ArrayNode) params : Json.arr();
            RpcCall call = new RpcCall(method, args, state, headers, replyHeaders);
            JsonNode result;
            synchronized (state) {
                if (call.apiKey != null && !call.apiKey.equals(state.apiKey())) {
                    throw new RpcException(403, "Unknown api key");
                }
                result = handler.handle(call);
            }
            reply.set("result", result == null ? NullNode.getInstance() : result);
        } catch (RpcException e) {
            if (e.httpStatus != 0) {
                send(ex, e.httpStatus, null);
                return;
            }
            ObjectNode error = reply.putObject("error");
            error.put("code", e.code);
            error.put("message", e.getMessage());
        }
        for (Map.Entry<String, String> h : replyHeaders.entrySet()) {
            ex.getResponseHeaders().add(h.getKey(), h.getValue());
        }
        send(ex, 200, reply);
    }

    private static void send(HttpExchange ex, int status, JsonNode body) throws IOException {
        Loopback.send(ex, status, "application/json; charset=utf-8", body == null ? null : Json.bytes(body));
    }

    private static final class Route {
        final String method;
        final Pattern path;
        final int okStatus;
        final HttpRoute handler;

        Route(String method, Pattern path, int okStatus, HttpRoute handler) {
            this.method = method;
            this.path = path;
            this.okStatus = okStatus;
            this.handler = handler;
        }
    }
}
