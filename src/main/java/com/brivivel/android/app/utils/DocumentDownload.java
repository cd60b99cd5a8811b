/*
 * Returns a cold Observable: each subscription opens an HTTP connection, streams the body into the
 * target file in 8 KB chunks and emits percentages as it goes, then 100 and completion. A non-200
 * status or an I/O failure deletes the file and ends with onError.
 */
package com.brivivel.android.app.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import rx.Observable;

/**
 * Saves a URL's content to a file, telling the progress in percent (100 at the end).
 */
final class DocumentDownload {

    private DocumentDownload() {
    }

    static Observable<Integer> download(String url, File target) {
        return Observable.create(subscriber -> {
            HttpURLConnection connection = null;
            try {
                connection = (HttpURLConnection) new URL(url).openConnection();
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    throw new IOException("HTTP " + connection.getResponseCode() + " for " + url);
                }
                // This is -1 when the server sends no length, and then only the final 100 is
                // emitted.
                final long length = connection.getContentLength();
                try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(target)) {
                    final byte[] buffer = new byte[8192];
                    long done = 0;
                    int read;
                    // The loop also stops early once the subscriber unsubscribes.
                    while ((read = in.read(buffer)) != -1 && !subscriber.isUnsubscribed()) {
                        out.write(buffer, 0, read);
                        done += read;
                        if (length > 0) {
                            // done is a long, so done * 100 cannot overflow; 8192 of 16384 bytes
                            // gives 50.
                            subscriber.onNext((int) (done * 100 / length));
                        }
                    }
                }
                subscriber.onNext(100);
                subscriber.onCompleted();
            } catch (IOException e) {
                target.delete();
                subscriber.onError(e);
            } finally {
                if (connection != null) {
                    // Disconnects on success and on failure alike.
                    connection.disconnect();
                }
            }
        });
    }
}
