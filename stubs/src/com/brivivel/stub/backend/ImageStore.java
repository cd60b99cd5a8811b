// Stands for the image store the app uploads badge photos to (an S3-style bucket) in the backend stand-in.
package com.brivivel.stub.backend;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Base64;

/** PUT .../images/{name} keeps the bytes (root.images[name], base64); GET .../images/{name} serves them. */
final class ImageStore {

    private static final String PREFIX = "/images/";

    private ImageStore() {
    }

    static boolean serves(String path) {
        return path.contains(PREFIX);
    }

    static void serve(HttpExchange ex, String path, byte[] body, State state) throws IOException {
        String name = path.substring(path.lastIndexOf(PREFIX) + PREFIX.length());
        if ("PUT".equals(ex.getRequestMethod())) {
            synchronized (state) {
                state.obj("images").put(name, Base64.getEncoder().encodeToString(body));
            }
            ex.sendResponseHeaders(200, -1);
            return;
        }
        String stored;
        synchronized (state) {
            stored = Json.text(state.obj("images").get(name));
        }
        if (stored == null || !"GET".equals(ex.getRequestMethod())) {
            ex.sendResponseHeaders(404, -1);
            return;
        }
        byte[] image = Base64.getDecoder().decode(stored);
        ex.getResponseHeaders().set("Content-Type", "image/jpeg");
        ex.sendResponseHeaders(200, image.length == 0 ? -1 : image.length);
        if (image.length > 0) {
            try (OutputStream os = ex.getResponseBody()) {
                os.write(image);
            }
        }
    }
}
