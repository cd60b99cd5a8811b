// Stands for Twitter's REST API v1.1 as twitter4j 4.0.4 calls it (search, a user's timeline, one tweet, posting a tweet): a loopback HTTP server keeping the tweets of stubs/twitter/tweets.json and those it is sent.
package com.brivivel.stub.twitter;

import com.brivivel.stub.Loopback;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * {@code TwitterServer.start(0)} listens on 127.0.0.1; twitter4j is pointed at it by its own setting
 * {@code twitter4j.restBaseURL} = {@link #restBaseUrl()} (system property or twitter4j.properties).
 * Routes: GET search/tweets.json (q: every word must occur in the text, case-insensitive), GET
 * statuses/user_timeline.json (screen_name), both newest first with count (default 20) and max_id
 * (inclusive); GET statuses/show/{id}.json; POST statuses/update.json (status) posts as the account
 * {@link #ACCOUNT}. Tweet ids grow with time.
 */
public final class TwitterServer {

    /** The account whose keys the app signs with: posted tweets are its tweets. */
    public static final String ACCOUNT = "eventapp";

    private static final ObjectMapper MAPPER = new ObjectMapper();
    private static final Pattern SHOW = Pattern.compile(".*/statuses/show/(\\d+)\\.json");

    private final Loopback http;
    /** Tweets, oldest first. */
    private final List<ObjectNode> tweets = new ArrayList<>();
    private long nextId = 1000;

    private TwitterServer(int port, JsonNode seed) throws IOException {
        for (JsonNode t : seed) {
            add(t.path("user").asText(), t.path("name").asText(), t.path("text").asText());
        }
        http = new Loopback(port, "stand-in", this::serve);
    }

    /** Starts on 127.0.0.1:{@code port} (0 = a free port) with the tweets of stubs/twitter/tweets.json. */
    public static TwitterServer start(int port) {
        try {
            return new TwitterServer(port, MAPPER.readTree(Loopback.find("twitter/tweets.json")));
        } catch (IOException e) {
            throw new IllegalStateException("twitter stand-in: cannot start", e);
        }
    }

    /** Runs the stand-in alone: {@code TwitterServer [port]}. */
    public static void main(String[] args) throws InterruptedException {
        TwitterServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("twitter stand-in, twitter4j.restBaseURL=" + s.restBaseUrl());
        Thread.currentThread().join();
    }

    public String restBaseUrl() {
        return http.url() + "1.1/";
    }

    public void stop() {
        http.stop();
    }

    /** Adds a tweet by {@code screenName} (as if posted on Twitter) and returns it. */
    public synchronized ObjectNode add(String screenName, String name, String text) {
        ObjectNode tweet = MAPPER.createObjectNode();
        long id = nextId++;
        tweet.put("id", id);
        tweet.put("id_str", String.valueOf(id));
        tweet.put("text", text);
        tweet.put("created_at", twitterDate(new Date()));
        ObjectNode user = tweet.putObject("user");
        user.put("id", Math.abs((long) screenName.hashCode()));
        user.put("name", name);
        user.put("screen_name", screenName);
        user.put("profile_image_url", "");
        tweets.add(tweet);
        return tweet;
    }

    /** A copy of the kept tweets, oldest first. */
    public synchronized List<JsonNode> tweets() {
        List<JsonNode> copy = new ArrayList<>();
        for (ObjectNode t : tweets) {
            copy.add(t.deepCopy());
        }
        return copy;
    }

    private void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> params = Loopback.form(ex.getRequestURI().getRawQuery());
            if ("POST".equals(ex.getRequestMethod())) {
                params.putAll(Loopback.form(new String(Loopback.readAll(ex.getRequestBody()), "UTF-8")));
            }
            JsonNode reply;
            synchronized (this) {
                reply = answer(ex.getRequestMethod(), path, params);
            }
            if (reply == null) {
                send(ex, 404, error(34, "Sorry, that page does not exist."));
            } else if (reply.has("errors")) {
                send(ex, 403, reply);
            } else {
                send(ex, 200, reply);
            }
        } finally {
            ex.close();
        }
    }

    private JsonNode answer(String method, String path, Map<String, String> params) {
        if ("GET".equals(method) && path.endsWith("/search/tweets.json")) {
            String q = params.getOrDefault("q", "");
            ArrayNode statuses = page(t -> matches(t.path("text").asText(), q), params);
            ObjectNode reply = MAPPER.createObjectNode();
            reply.set("statuses", statuses);
            ObjectNode meta = reply.putObject("search_metadata");
            meta.put("completed_in", 0.001);
            meta.put("count", statuses.size());
            meta.put("max_id", statuses.size() == 0 ? 0 : statuses.get(0).path("id").asLong());
            meta.put("since_id", 0);
            meta.put("query", q);
            meta.put("refresh_url", "");
            return reply;
        }
        if ("GET".equals(method) && path.endsWith("/statuses/user_timeline.json")) {
            String user = params.getOrDefault("screen_name", "");
            return page(t -> t.path("user").path("screen_name").asText().equalsIgnoreCase(user), params);
        }
        Matcher show = SHOW.matcher(path);
        if ("GET".equals(method) && show.matches()) {
            for (ObjectNode t : tweets) {
                if (t.path("id").asText().equals(show.group(1))) {
                    return t.deepCopy();
                }
            }
            return error(144, "No status found with that ID.");
        }
        if ("POST".equals(method) && path.endsWith("/statuses/update.json")) {
            String text = params.getOrDefault("status", "").trim();
            if (text.isEmpty() || text.length() > 140) {
                return error(186, "Status is over 140 characters.");
            }
            for (ObjectNode t : tweets) {
                if (t.path("user").path("screen_name").asText().equals(ACCOUNT) && t.path("text").asText().equals(text)) {
                    return error(187, "Status is a duplicate.");
                }
            }
            return add(ACCOUNT, "Event app", text).deepCopy();
        }
        return null;
    }

    private interface Filter {
        boolean keep(ObjectNode tweet);
    }

    /** Matching tweets, newest first, with ids up to max_id, at most count of them. */
    private ArrayNode page(Filter filter, Map<String, String> params) {
        int count = params.containsKey("count") ? Integer.parseInt(params.get("count")) : 20;
        long maxId = params.containsKey("max_id") ? Long.parseLong(params.get("max_id")) : Long.MAX_VALUE;
        ArrayNode page = MAPPER.createArrayNode();
        for (int i = tweets.size() - 1; i >= 0 && page.size() < count; i--) {
            ObjectNode t = tweets.get(i);
            if (t.path("id").asLong() <= maxId && filter.keep(t)) {
                page.add(t.deepCopy());
            }
        }
        return page;
    }

    private static boolean matches(String text, String query) {
        String lower = text.toLowerCase(Locale.US);
        for (String word : query.toLowerCase(Locale.US).split("\\s+")) {
            if (!word.isEmpty() && !lower.contains(word)) {
                return false;
            }
        }
        return true;
    }

    private static ObjectNode error(int code, String message) {
        ObjectNode reply = MAPPER.createObjectNode();
        ObjectNode e = reply.putArray("errors").addObject();
        e.put("code", code);
        e.put("message", message);
        return reply;
    }

    private static String twitterDate(Date date) {
        SimpleDateFormat format = new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(date);
    }

    private static void send(HttpExchange ex, int status, JsonNode body) throws IOException {
        Loopback.send(ex, status, "application/json;charset=utf-8", MAPPER.writeValueAsBytes(body));
    }
}
