package com.brivivel.android.app.utils;

import android.content.Context;

import com.squareup.picasso.OkHttpDownloader;

/**
 * Picasso downloader over OkHttp 2 with a disk cache of the given size in the app's cache dir.
 */
public class HackyDownloader extends OkHttpDownloader {

    public HackyDownloader(Context context, long maxSize) {
        super(context, maxSize);
    }
}
