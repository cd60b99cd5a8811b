/*
 * Sends the user's posts and photos on an io thread and keeps a list of those the server did not
 * take. On success it asks the data facade for a timeline update and shares the text to the chosen
 * social networks. On failure it adds a FailedAction whose retry removes it and reruns the same
 * call, and whose cancel only removes it. Each change to that list publishes a fresh copy through
 * a BehaviorSubject, so a late subscriber gets the current list at once. Photos are read through
 * the content resolver, uploaded to S3 and then created with the resulting URL.
 */
package com.brivivel.android.app.providers.timeline;

import android.content.Context;
import android.net.Uri;

import com.androidsocialnetworks.lib.SocialNetwork;
import com.androidsocialnetworks.lib.listener.OnPostingCompleteListener;
import com.brivivel.android.app.dagger.AppStageScope;
import com.brivivel.android.app.model.timeline.attachment.Mention;
import com.brivivel.android.app.providers.ReactiveDataFacade;
import com.brivivel.android.app.providers.SocialProvider;
import com.squareup.okhttp.OkHttpClient;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import amazon.AmazonS3Tool;
import okio.Okio;
import rx.Observable;
import rx.functions.Func0;
import rx.schedulers.Schedulers;
import rx.subjects.BehaviorSubject;
import timber.log.Timber;

/**
 * The local queue of outgoing posts: each one is sent to the server; the ones it does not take are
 * offered for retry or cancel through {@link #getFakeUpdates()}.
 */
@AppStageScope
public class LocalTimelineManager {

    private final Context context;
    private final SocialProvider socialProvider;
    private final ReactiveDataFacade dataFacade;
    private final OkHttpClient httpClient;

    /**
     * Guarded by synchronizing on itself because the send callbacks run on io threads; only copies
     * of it are published.
     */
    private final List<FailedAction> failed = new ArrayList<>();
    /**
     * Starts with an empty list so every subscriber gets a value at once; each emission is a
     * snapshot, never the live list.
     */
    private final BehaviorSubject<List<FailedAction>> fakes = BehaviorSubject.create(new ArrayList<>());

    @Inject
    public LocalTimelineManager(Context context, SocialProvider socialProvider, ReactiveDataFacade dataFacade,
                                OkHttpClient httpClient) {
        this.context = context;
        this.socialProvider = socialProvider;
        this.dataFacade = dataFacade;
        this.httpClient = httpClient;
    }

    public Observable<List<FailedAction>> getFakeUpdates() {
        return fakes.asObservable();
    }

    public void createPost(String text, List<Mention> mentions, List<SocialNetwork> networks) {
        // For a text post, the same text is shared to the networks once the server has taken it.
        send(text, () -> socialProvider.createPost(text, mentions), networks, text);
    }

    public void createPhoto(String text, Uri photoUri, List<Mention> mentions, List<SocialNetwork> networks) {
        // Photos pass null networks and null shared text to send, so sharing happens inside the
        // call right after createPhoto, with the uploaded URL appended to the text. A retry
        // repeats the read, the upload and the create.
        send(text, () -> readBytes(photoUri)
                .flatMap(bytes -> AmazonS3Tool.uploadImage(bytes, httpClient))
                .flatMap(url -> socialProvider.createPhoto(text, url, mentions)
                        .doOnNext(ids -> crossPost(networks, text + " " + url))), null, null);
    }

    private void send(String text, Func0<Observable<String[]>> call, List<SocialNetwork> networks, String shared) {
        // call.call() runs again on each retry, so every attempt builds a fresh Observable instead
        // of resubscribing the one that failed.
        call.call()
                .subscribeOn(Schedulers.io())
                .subscribe(ids -> {
                    // Triggers a timeline update with both ids null and a count of 0; the returned
                    // Observable is not used here.
                    dataFacade.updateTimeline(null, null, 0);
                    crossPost(networks, shared);
                }, e -> {
                    Timber.e(e, "post failed");
                    // A one-element array lets the retry and cancel lambdas refer to the
                    // FailedAction they belong to, which a local variable cannot do before it is
                    // assigned.
                    FailedAction[] action = new FailedAction[1];
                    action[0] = new FailedAction(text,
                            () -> {
                                // Removed before resending, so a retry that fails again adds a new
                                // FailedAction rather than leaving the old one next to it.
                                remove(action[0]);
                                send(text, call, networks, shared);
                            },
                            () -> remove(action[0]));
                    // Adding and publishing under one lock keeps the emissions in the same order
                    // as the list changes.
                    synchronized (failed) {
                        failed.add(action[0]);
                        fakes.onNext(new ArrayList<>(failed));
                    }
                });
    }

    private void remove(FailedAction action) {
        synchronized (failed) {
            failed.remove(action);
            fakes.onNext(new ArrayList<>(failed));
        }
    }

    private void crossPost(List<SocialNetwork> networks, String message) {
        // Nothing is shared when networks or message is null, which is how createPhoto skips the
        // share in send's success path.
        if (networks == null || message == null) return;
        for (SocialNetwork network : networks) {
            if (network == null) continue;
            // Results are only logged; a failed share does not touch the post or the failed list.
            network.requestPostMessage(message, new OnPostingCompleteListener() {
                @Override
                public void onPostSuccessfully(int socialNetworkID) {
                    Timber.d("shared to %d", socialNetworkID);
                }

                @Override
                public void onError(int socialNetworkID, String requestID, String errorMessage, Object data) {
                    Timber.e("sharing to %d failed: %s", socialNetworkID, errorMessage);
                }
            });
        }
    }

    private Observable<byte[]> readBytes(Uri uri) {
        // defer makes the read happen at subscription, on the io thread chosen in send, and again
        // on each retry.
        return Observable.defer(() -> {
            // try-with-resources closes the stream after the whole content is read into memory;
            // any exception, including a failed open, becomes an error emission and so ends up as
            // a FailedAction.
            try (InputStream in = context.getContentResolver().openInputStream(uri)) {
                return Observable.just(Okio.buffer(Okio.source(in)).readByteArray());
            } catch (Exception e) {
                return Observable.error(e);
            }
        });
    }
}
