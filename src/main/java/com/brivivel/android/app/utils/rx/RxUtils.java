/*
 * Wraps Android and library callbacks (OkHttp calls, Picasso loads, local broadcasts,
 * SharedPreferences listeners) as RxJava 1 Observables, adding each teardown to the subscriber so
 * that unsubscribing cancels or unregisters. Other helpers run blocking producers on a scheduler,
 * rewrite errors into ExplainedException through the mapError operator, page through
 * revision-keyed chunks recursively, filter searchable items by a live query, and report list
 * elements that stay visible after scrolling. explainErrors and explainRpcErrors are built on
 * mapError, and loadImage and saveTempFile are built on async.
 */
package com.brivivel.android.app.utils.rx;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.androidsocialnetworks.lib.SocialPerson;
import com.androidsocialnetworks.lib.impl.LinkedInSocialNetwork;
import com.brivivel.android.app.model.exceptions.ExplainedException;
import com.brivivel.android.app.model.features.items.SearchableItem;
import com.brivivel.android.app.providers.SocialProvider;
import com.brivivel.android.app.rpc.JsonRpcException;
import com.brivivel.android.app.utils.Utils;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.squareup.picasso.Picasso;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okio.ByteString;

import rx.Observable;
import rx.Observer;
import rx.Scheduler;
import rx.Subscriber;
import rx.Subscription;
import rx.functions.Action0;
import rx.functions.Func0;
import rx.functions.Func1;
import rx.schedulers.Schedulers;
import rx.subscriptions.BooleanSubscription;
import rx.subscriptions.Subscriptions;

public class RxUtils {

    public static final Func1<Boolean, Boolean> not = bool -> !bool;
    /**
     * Predicate for filter calls that drops null emissions; its Object parameter lets it be used
     * on an Observable of any type.
     */
    public static Func1<Object, Boolean> notNull = obj -> obj != null;

    /**
     * Builds a map of accountID, name and nickname, with profileURL added only for LinkedIn. It
     * serializes the map to JSON and passes it to profileSettings under the key "<network
     * name>_metadata".
     */
    public static Observable<String> saveSocialMetadata(SocialPerson profile,
                                                        int provider,
                                                        SocialProvider socialProvider,
                                                        ObjectMapper objectMapper) {
        Observable<String> profileObservable;
        Map<String, String> metaData = new HashMap<>();
        String socialName = Utils.getBrivivelSocialNetworkById(provider).name();
        String socialType = socialName + "_metadata";
        metaData.put("accountID", profile.id);
        metaData.put("name", profile.name);
        String nickname = profile.nickname;
        // An empty or null nickname falls back to the profile name, so the nickname field is
        // filled whenever name is.
        metaData.put("nickname", TextUtils.isEmpty(nickname) ? profile.name : nickname);

        if (provider == LinkedInSocialNetwork.ID) {
            metaData.put("profileURL", profile.profileURL);
        }

        if (socialType != null) {
            try {
                profileObservable = socialProvider.profileSettings(socialType, objectMapper.writeValueAsString(metaData));
            } catch (JsonProcessingException e) {
                // A serialization failure reaches the subscriber as onError instead of being
                // thrown from this method.
                profileObservable = Observable.error(e);
            }
        } else {
            profileObservable = Observable.just("Not ok");
        }
        return profileObservable;
    }

    @Deprecated
    public static <T, R> List<R> traverse(List<T> toTraverse, Func1<Observable<T>, Observable<R>> f) {
        List<T> list = toTraverse != null ? toTraverse : Collections.<T>emptyList();

        return f.call(Observable.from(list))  // Produce observable from list
                .toList()
                .toBlocking()
                .single();                       // Get result
    }

    public static Observable<String> getSharedPrefUpdateObservable(SharedPreferences sharedPreferences, String key) {
        // Emits the watched key each time that key is written, and ignores changes to other keys.
        return RxUtils.fromSharedPreferencesChanges(sharedPreferences).filter(value -> value.equals(key));
    }

    public static Observable<Bitmap> loadImage(Context context, String url) {
        // Picasso's get() loads synchronously, so it runs on the io scheduler. Checked failures
        // are wrapped so that they reach the subscriber as onError.
        return RxUtils.async(() -> {
            try {
                return Picasso.with(context).load(url).get();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }, Schedulers.io());
    }

    public static Observable<Bitmap> loadImageBitmapObservable(final Context context, final Uri fileUri) {
        return Observable.create((subscriber) -> {
            SubscriberTarget target = new SubscriberTarget(subscriber);
            // The cancel hook is registered before the load starts, so an unsubscribe at any later
            // point stops the Picasso request for this target.
            subscriber.add(Subscriptions.create(() -> Picasso.with(context).cancelRequest(target)));
            Picasso.with(context).load(fileUri).into(target);
        });
    }

    public static <T> Func1<List<T>, List<T>> emptyIfNull() {
        // Use with map(RxUtils.emptyIfNull()) so that downstream code can iterate without a null
        // check.
        return v -> (v == null) ? Collections.<T>emptyList() : v;
    }

    /**
     * Loads all items chunk by chunk, starting from the given revision and continuing
     * from the highest revision of each loaded chunk until an empty chunk is returned.
     *
     * @param initRev           Initial revision
     * @param fetchAllChunks    Function that accepts a revision and returns observable of the next items chunk.
     * @param getItemRevisionId Function that gets revision by item.
     */
    public static <T> Observable<T> loadAllfromLastRev(String initRev,
                                                       Func1<String, Observable<List<T>>> fetchAllChunks,
                                                       Func1<T, String> getItemRevisionId) {
        // Used only to find the item with the greatest revision in each chunk, which becomes the
        // starting revision for the next fetch.
        Comparator<T> revisionComparator = Utils.compareBy(getItemRevisionId::call);

        // concat subscribes to the chunk Observables one at a time, so items come out in the order
        // their chunks were fetched.
        return Observable.concat(
                Observable.create((subscriber) -> {
                    subscribeToNestedChunks(initRev, fetchAllChunks, getItemRevisionId, revisionComparator, subscriber);
                })
        );
    }

    /**
     * Fetches the chunk for initRev. An empty chunk completes the outer subscriber. A non-empty
     * chunk is emitted as an inner Observable and then triggers a fetch from its highest revision.
     * For example, if a chunk holds items whose revision id is greatest at item X, the next call
     * is fetchAllChunks(getItemRevisionId(X)), and paging stops at the first empty result.
     */
    private static <T> void subscribeToNestedChunks(final String initRev,
                                                    final Func1<String, Observable<List<T>>> fetchAllChunks,
                                                    final Func1<T, String> getItemRevisionId,
                                                    final Comparator<T> revisionComparator,
                                                    final Subscriber<? super Observable<T>> subscriber) {
        Subscription subscription = fetchAllChunks
                .call(initRev)
                .subscribe(chunk -> {
                    if (chunk.size() == 0) {
                        subscriber.onCompleted();
                    } else {
                        //Return observable
                        subscriber.onNext(Observable.from(chunk));
                        // Once subscriber.isUnsubscribed() reports true, no further chunk is requested.
                        if (!subscriber.isUnsubscribed()) {
                            subscribeToNestedChunks(
                                    getItemRevisionId.call(Collections.max(chunk, revisionComparator)),
                                    fetchAllChunks,
                                    getItemRevisionId,
                                    revisionComparator,
                                    subscriber);
                        }
                    }
                }, (Throwable e) -> subscriber.onError(e));

        // Each level's fetch subscription is attached to the same outer subscriber, so one
        // unsubscribe stops whichever fetch is still in flight.
        subscriber.add(subscription);
    }

    /**
     * Converts an OkHttp {@link Call} to an Observable of its {@link Response}.
     * Unsubscribing cancels the call.
     *
     * @param call call to enqueue
     * @return Observable of the response
     */
    public static Observable<Response> fromOkCall(Call call) {
        // unsubscribeOn moves the cancel call onto the io scheduler instead of the thread that
        // unsubscribes, which may be the main thread.
        return Observable.<Response>create(subscriber -> {

            // Unsubscribing cancels the HTTP call.
            subscriber.add(BooleanSubscription.create(call::cancel));

            call.enqueue(new Callback() {
                @Override
                public void onFailure(Request request, IOException e) {
                    // OkHttp callbacks arrive on its own threads. Each one checks subscriber.isUnsubscribed()
                    // first, so a call that was cancelled or abandoned emits nothing.
                    if (!subscriber.isUnsubscribed()) {
                        subscriber.onError(e);
                    }
                }

                @Override
                public void onResponse(Response response) {
                    if (!subscriber.isUnsubscribed()) {
                        subscriber.onNext(response);
                        // Every HTTP response, including non-2xx statuses, arrives through onNext;
                        // only transport failures become onError. The subscriber receives the
                        // Response and handles its body.
                        subscriber.onCompleted();
                    }
                }
            });

        }).unsubscribeOn(Schedulers.io());
    }

    /**
     * Operator for lift that passes items through unchanged, since it returns the same subscriber.
     * It runs action when the downstream subscription is unsubscribed.
     */
    public static <T> Observable.Operator<T, T> doOnUnsubscribe(Action0 action) {
        return subscriber -> {
            subscriber.add(Subscriptions.create(action));
            return subscriber;
        };
    }

    /**
     * Turns a JsonRpcException into an ExplainedException that carries the server's message. Any
     * other error is wrapped in a RuntimeException, so its original type is only available as the
     * cause.
     */
    public static <T> Observable<T> explainErrors(Observable<T> observable) {
        return observable.lift(
                mapError(throwable -> {
                    if (throwable instanceof JsonRpcException) {
                        String msg = ((JsonRpcException) throwable).mRpcError.message;
                        return new ExplainedException(msg, throwable);
                    } else {
                        return new RuntimeException(throwable);
                    }
                })
        );
    }

    /**
     * Observer that ignores every event. Because its onError is empty, subscribing with it
     * swallows errors instead of raising OnErrorNotImplementedException.
     */
    public static Observer<Object> nop() {
        return new Observer<Object>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onNext(Object o) {
            }
        };
    }

    public static <T> Observable<T> async(Func0<T> producer, Scheduler scheduler) {
        // defer makes the producer run once for each subscription, at subscribe time, on the given
        // scheduler. Calling just(producer.call()) directly would run it immediately on the
        // calling thread. A thrown exception becomes onError.
        return Observable.defer(() -> Observable.just(producer.call())).subscribeOn(scheduler);
    }

    /**
     * Executes producer lazily on a background scheduler.
     */
    public static <T> Observable<T> async(Func0<T> producer) {
        // The computation scheduler suits CPU work. Blocking work passes Schedulers.io() to the
        // two-argument overload, as loadImage and saveTempFile do.
        return async(producer, Schedulers.computation());
    }

    public static <T> Observable.Operator<T, T> mapError(final Func1<Throwable, Throwable> f) {
        // Passing the downstream subscriber to the Subscriber constructor makes both share one
        // subscription list, so unsubscription chains through this operator.
        return subscriber -> new Subscriber<T>(subscriber) {
            @Override
            public void onNext(T t) {
                subscriber.onNext(t);
            }

            @Override
            public void onCompleted() {
                subscriber.onCompleted();
            }

            @Override
            public void onError(Throwable t) {
                Throwable mapped;
                try {
                    mapped = f.call(t);
                } catch (Throwable throwable) {
                    // If f itself throws, that throwable is forwarded instead, so downstream still
                    // receives exactly one onError.
                    mapped = throwable;
                }
                subscriber.onError(mapped);
            }
        };
    }

    public static <T extends SearchableItem> Observable<Observable<T>> search(Observable<String> observable, Observable<Observable<T>> source) {
        // Re-emits a filtered inner Observable whenever the query changes or the source emits a
        // new one. Nothing is emitted until both have emitted at least once. distinctUntilChanged
        // skips repeated identical queries, and a null query passes items through unfiltered.
        return Observable.combineLatest(observable.distinctUntilChanged(), source, (query, observables) -> {
            if (query != null) {
                return observables.filter(f -> Utils.match(query, f));
            } else {
                return observables;
            }
        });
    }

    public static Observable<File> saveTempFile(final byte[] bytes, final Context context) {
        return RxUtils.async(() -> {
            try {
                File fileToSend = Utils.cretateTmpFile(context);
                // try-with-resources closes the stream even if the write fails. Any failure is
                // wrapped and delivered as onError on the io scheduler.
                try (BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(fileToSend))) {
                    ByteString.of(bytes).write(out);
                }

                return fileToSend;
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }, Schedulers.io());
    }

    public static <T> Observable<T> safeFrom(Iterable<T> iterable) {
        // A null iterable does not throw. It yields Observable.empty() instead.
        return iterable == null ? Observable.empty() : Observable.from(iterable);
    }

    /**
     * Arguments are (substring, explanation) pairs with an optional trailing default. For example,
     * given "timeout","Retry","missing","Not found","Failed", the message "request timeout" gives
     * "Retry" and "boom" gives "Failed". With an even count and no match, the original error
     * passes through, and non-RPC errors always pass through unchanged.
     */
    public static <T> Observable.Operator<T, T> explainRpcErrors(String... substrings) {
        return mapError(throwable -> {
            if (throwable instanceof JsonRpcException) {
                String msg = ((JsonRpcException) throwable).mRpcError.message;
                // The bound length - 1 keeps a trailing odd element from being read as a substring
                // to match.
                for (int i = 0; i < substrings.length - 1; i += 2) {
                    String match = substrings[i];
                    String explain = substrings[i + 1];

                    if (msg.contains(match)) {
                        return new ExplainedException(explain, throwable);
                    }
                }

                // if there is an odd number of elements - the last one is the default explanation.
                if (substrings.length % 2 == 1) {
                    return new ExplainedException(substrings[substrings.length - 1], throwable);
                }
            }
            return throwable;
        });
    }

    public static Observable<Intent> fromLocalBroadcast(final Context context, final IntentFilter filter) {
        // Emits each Intent matching the filter and never completes on its own; unsubscribing
        // unregisters the receiver.
        return Observable.create(subscriber -> {
            final LocalBroadcastManager broadcast = LocalBroadcastManager.getInstance(context);
            final BroadcastReceiver receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    subscriber.onNext(intent);
                }
            };
            subscriber.add(Subscriptions.create(() -> broadcast.unregisterReceiver(receiver)));
            broadcast.registerReceiver(receiver, filter);
        });
    }

    public static Observable<String> fromSharedPreferencesChanges(final SharedPreferences sharedPreferences) {
        // Emits the key of every changed preference and never completes on its own.
        return Observable.create(subscriber -> {
            final SharedPreferences.OnSharedPreferenceChangeListener listener =
                    (sharedPreferences1, key) -> subscriber.onNext(key);

            // The unsubscribe action references the listener, so the listener stays strongly
            // reachable for as long as the subscription lives. SharedPreferences holds its
            // listeners only weakly.
            subscriber.add(Subscriptions.create(() -> sharedPreferences.unregisterOnSharedPreferenceChangeListener(listener)));
            sharedPreferences.registerOnSharedPreferenceChangeListener(listener);
        });
    }

    /**
     * Takes scroll events and returns only visible scrollable elements
     *
     * @param scrollEvents Scroll events
     * @param scrollables  Source
     */
    public static <T> Observable<T> visibleScrollableItems(Observable<?> scrollEvents,
                                                           Func0<Observable<T>> scrollables) {
        // On each scroll event, takes a snapshot of the current visible list and drops snapshots
        // equal to the previous one. buffer(2, 1) pairs each snapshot with the one before it. An
        // element that newly appears is emitted 3 seconds later unless a later snapshot without it
        // arrives first. publish shares one snapshot stream between the buffer and the takeUntil
        // checks, so scrollEvents is subscribed only once.
        return scrollEvents
                .flatMap(scrollEvent -> scrollables.call().toList())
                .distinctUntilChanged()
                .publish(obs -> obs
                        .buffer(2, 1)
                        .flatMapIterable(pair -> {
                            final List<T> before = pair.get(0);
                            final List<T> after = pair.get(1);
                            // Elements in the newer snapshot but not the older one. For example,
                            // before [A, B] and after [B, C] give [C].
                            final List<T> diff = new ArrayList<>(after);
                            diff.removeAll(before);

                            return diff;
                        })
                        .flatMap(element -> Observable.just(element).delay(3, TimeUnit.SECONDS).takeUntil(obs.filter(visibleList -> !visibleList.contains(element))))
                )
                .subscribeOn(Schedulers.computation());
    }
}
