/*
 * Adapts a Picasso Target to an Rx subscriber. A loaded bitmap is emitted and then completion
 * follows. A failed load becomes a RuntimeException error, and the placeholder stage does nothing.
 */
package com.brivivel.android.app.utils.rx;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import rx.Subscriber;

/**
 * Picasso target that hands the loaded bitmap to a subscriber.
 */
class SubscriberTarget implements Target {

    /**
     * Picasso keeps only a weak reference to its targets, so this object must stay strongly
     * referenced until a callback arrives.
     */
    private final Subscriber<? super Bitmap> subscriber;

    SubscriberTarget(Subscriber<? super Bitmap> subscriber) {
        this.subscriber = subscriber;
    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
        subscriber.onNext(bitmap);
        subscriber.onCompleted();
    }

    @Override
    public void onBitmapFailed(Drawable errorDrawable) {
        subscriber.onError(new RuntimeException("image load failed"));
    }

    @Override
    public void onPrepareLoad(Drawable placeHolderDrawable) {
    }
}
