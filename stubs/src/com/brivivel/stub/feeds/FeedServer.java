// Stands for the feed service RssClient asks (JSON of an RSS document, as the Google AJAX Feed API answered) and for the sites whose RSS documents it reads (files of stubs/feeds): a loopback HTTP server.
package com.brivivel.stub.feeds;

import com.brivivel.stub.Loopback;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * {@code FeedServer.start(0)} listens on 127.0.0.1; {@link #url()} is what the app's
 * {@code brivivel.rss.url} setting takes.
 * <ul>
 * <li>GET {@code /ajax/services/feed/load?v=1.0&q=<address>&num=<n>} reads the RSS 2.0 document at the
 * address and answers {@code {"responseData": {"feed": {title, link, entries: [{title, link, content,
 * contentSnippet, publishedDate (epoch ms)}]}}, "responseDetails": null, "responseStatus": 200}} with at most n
 * entries; an address that gives no RSS document answers {@code {"responseData": null, "responseDetails":
 * "Feed could not be loaded.", "responseStatus": 400}}.</li>
 * <li>GET {@code /feeds/<name>} serves the file stubs/feeds/<name>.</li>
 * </ul>
 */
public final class FeedServer {

    private static final ObjectMapper MAPPER = new ObjectMapper();
    private static final int SNIPPET_LENGTH = 120;

    private final Loopback http;
    private final File feedsDir;

    private FeedServer(int port, File feedsDir) throws IOException {
        this.feedsDir = feedsDir;
        http = new Loopback(port, "stand-in", this::serve);
    }

    /** Starts on 127.0.0.1:{@code port} (0 = a free port). */
    public static FeedServer start(int port) {
        try {
            return new FeedServer(port, Loopback.find("feeds"));
        } catch (IOException e) {
            throw new IllegalStateException("feed stand-in: cannot start", e);
        }
    }

    /** Runs the stand-in alone: {@code FeedServer [port]}. */
    public static void main(String[] args) throws InterruptedException {
        FeedServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("feed stand-in at " + s.url());
        Thread.currentThread().join();
    }

    public String url() {
        return http.url();
    }

    public void stop() {
        http.stop();
    }

    private void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/feeds/")) {
                File file = new File(feedsDir, path.substring("/feeds/".length()));
                if (!file.isFile() || !file.getParentFile().equals(feedsDir)) {
                    Loopback.send(ex, 404, null, null);
                } else {
                    Loopback.send(ex, 200, "application/rss+xml; charset=utf-8", Files.readAllBytes(file.toPath()));
                }
            } else if (path.endsWith("/ajax/services/feed/load")) {
                Map<String, String> query = Loopback.form(ex.getRequestURI().getRawQuery());
                int num = query.containsKey("num") ? Integer.parseInt(query.get("num")) : 4;
                Loopback.send(ex, 200, "application/json; charset=utf-8", MAPPER.writeValueAsBytes(load(query.get("q"), num)));
            } else {
                Loopback.send(ex, 404, null, null);
            }
        } finally {
            ex.close();
        }
    }

    private static ObjectNode load(String address, int num) {
        ObjectNode reply = MAPPER.createObjectNode();
        ObjectNode feed;
        try {
            feed = readRss(address, num);
        } catch (Exception e) {
            reply.putNull("responseData");
            reply.put("responseDetails", "Feed could not be loaded.");
            reply.put("responseStatus", 400);
            return reply;
        }
        reply.putObject("responseData").set("feed", feed);
        reply.putNull("responseDetails");
        reply.put("responseStatus", 200);
        return reply;
    }

    private static ObjectNode readRss(String address, int num) throws Exception {
        URLConnection connection = new URL(address).openConnection();
        Document doc;
        try (InputStream in = connection.getInputStream()) {
            doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
        }
        Element channel = (Element) doc.getDocumentElement().getElementsByTagName("channel").item(0);
        if (!"rss".equals(doc.getDocumentElement().getTagName()) || channel == null) {
            throw new IOException("not an RSS document: " + address);
        }
        ObjectNode feed = MAPPER.createObjectNode();
        feed.put("feedUrl", address);
        feed.put("title", child(channel, "title"));
        feed.put("link", child(channel, "link"));
        ArrayNode entries = feed.putArray("entries");
        NodeList items = channel.getElementsByTagName("item");
        SimpleDateFormat rfc822 = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.US);
        for (int i = 0; i < items.getLength() && i < num; i++) {
            Element item = (Element) items.item(i);
            ObjectNode entry = entries.addObject();
            entry.put("title", child(item, "title"));
            entry.put("link", child(item, "link"));
            String encoded = child(item, "content:encoded");
            String content = encoded.isEmpty() ? child(item, "description") : encoded;
            entry.put("content", content);
            String text = content.replaceAll("<[^>]*>", " ").replaceAll("\\s+", " ").trim();
            entry.put("contentSnippet", text.length() > SNIPPET_LENGTH ? text.substring(0, SNIPPET_LENGTH) + "..." : text);
            String pubDate = child(item, "pubDate");
            if (!pubDate.isEmpty()) {
                entry.put("publishedDate", rfc822.parse(pubDate).getTime());
            }
        }
        return feed;
    }

    private static String child(Element parent, String tag) {
        NodeList list = parent.getElementsByTagName(tag);
        return list.getLength() == 0 ? "" : list.item(0).getTextContent().trim();
    }
}
