package com.brivivel.stub.backend;

import com.fasterxml.jackson.databind.JsonNode;

import org.junit.After;
import org.junit.Test;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The rules the app's jobs rest on: the config's 304, rev paging of stored briefcases, cursor paging. */
public class BackendServerTest {

    private final BackendServer server = BackendServer.start("social", 0);
    private String session;
    private int status;

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void configIsNotResentWhileItsVersionIsUnchanged() throws IOException {
        JsonNode config = rpc("hub.snapshot.fetch", "[]", "0").path("result");
        String version = config.path("version").asText();

        assertEquals(null, rpc("hub.snapshot.fetch", "[]", version));
        assertEquals(304, status);

        server.state().update(root -> root.with("configs").with("s_confg1yg6x").put("version", 99));
        assertEquals("99", rpc("hub.snapshot.fetch", "[]", version).path("result").path("version").asText());
    }

    @Test
    public void briefcasesComeBackByRevAndPagingEnds() throws IOException {
        session = rpc("login", "[\"anna@example.com\",\"secret1\"]", null).path("result").path("session").asText();
        String oldRev = rpc("briefcaseSync", "[null]", null).path("result").path("items").get(0).path("rev").asText();

        JsonNode saved = rpc("briefcaseSave", "[{\"type\":\"follow\",\"event\":\"e1\",\"attrs\":{\"targetId\":\"a3\"}}]", null).path("result");
        String id = saved.get(0).asText();
        String rev = saved.get(1).asText();
        assertTrue(rev.compareTo(oldRev) > 0);

        JsonNode newer = rpc("briefcaseSync", "[\"" + oldRev + "\"]", null).path("result").path("items");
        assertEquals(1, newer.size());
        assertEquals(id, newer.get(0).path("id").asText());
        assertEquals("a3", newer.get(0).path("attrs").path("targetId").asText());
        assertEquals(0, rpc("briefcaseSync", "[\"" + rev + "\"]", null).path("result").path("items").size());
    }

    @Test
    public void timelineCursorWalksEveryItemOnceNewestFirstAndEndsWithZero() throws IOException {
        Set<String> seen = new HashSet<>();
        String cursor = null;
        String last = "999999999999";
        do {
            JsonNode page = rpc("timelineFetch", cursor == null ? "[null]" : "[\"" + cursor + "\"]", null, "e1").path("result");
            for (JsonNode item : page.path("items")) {
                assertTrue(item.path("id").asText().compareTo(last) < 0);
                last = item.path("id").asText();
                assertTrue(seen.add(last));
            }
            cursor = page.path("cursor").asText();
        } while (!"0".equals(cursor));
        assertEquals(server.state().at("/timeline/e1").size(), seen.size());
    }

    private JsonNode rpc(String method, String params, String version) throws IOException {
        return rpc(method, params, version, null);
    }

    private JsonNode rpc(String method, String params, String version, String eventId) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(server.url() + "rpc").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("X-Api-Key", "confg1yg6x");
        if (version != null) c.setRequestProperty("X-Version", version);
        if (session != null) c.setRequestProperty("X-Session", session);
        if (eventId != null) c.setRequestProperty("X-Event-Id", eventId);
        try (OutputStream out = c.getOutputStream()) {
            out.write(("{\"jsonrpc\":\"2.0\",\"id\":1,\"method\":\"" + method + "\",\"params\":" + params + "}")
                    .getBytes(StandardCharsets.UTF_8));
        }
        status = c.getResponseCode();
        if (status != 200) {
            return null;
        }
        try (InputStream in = c.getInputStream()) {
            return Json.MAPPER.readTree(in);
        }
    }
}
