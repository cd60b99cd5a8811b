/*
 * Decorates another Picasso Downloader. Each response's stream is wrapped so that every read
 * reports the bytes read so far, as a percentage of the content length, to the listener. Progress
 * is capped at 99 until end of stream, which reports 100; shutdown is forwarded.
 */
package com.brivivel.android.app.utils;

import android.net.Uri;

import com.squareup.picasso.Downloader;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Wraps a Picasso downloader and reports how much of each image has been read, in percent;
 * every finished load ends with 100.
 */
public class ProgressDownloader implements Downloader {

    public interface ProgressListener {
        void update(Uri url, int progress);
    }

    private final Downloader delegate;
    private final ProgressListener listener;

    public ProgressDownloader(Downloader delegate, ProgressListener listener) {
        this.delegate = delegate;
        this.listener = listener;
    }

    @Override
    public Response load(final Uri uri, int networkPolicy) throws IOException {
        Response response = delegate.load(uri, networkPolicy);
        // A missing response, or one without a stream, is returned untouched and reports no
        // progress.
        if (response == null || response.getInputStream() == null) {
            return response;
        }
        final long length = response.getContentLength();
        InputStream counting = new FilterInputStream(response.getInputStream()) {
            long read;

            @Override
            public int read() throws IOException {
                int b = super.read();
                // A single-byte read counts as one byte, or as end of stream when it returns -1.
                count(b < 0 ? -1 : 1);
                return b;
            }

            @Override
            public int read(byte[] buffer, int offset, int count) throws IOException {
                int n = super.read(buffer, offset, count);
                count(n);
                return n;
            }

            private void count(int n) {
                if (n < 0) {
                    listener.update(uri, 100);
                } else if (length > 0) {
                    read += n;
                    // The cap keeps 100 for end of stream only; 1500 of 2000 bytes gives 75. With
                    // a non-positive length nothing is reported until end of stream.
                    listener.update(uri, (int) Math.min(99, read * 100 / length));
                }
            }
        };
        return new Response(counting, false, length);
    }

    @Override
    public void shutdown() {
        delegate.shutdown();
    }
}
