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

    /**
     * Unboxing a null Boolean here throws NullPointerException.
     */
    public static final Func1<Boolean, Boolean> not = bool -> !bool;
    public static Func1<Object, Boolean> notNull = obj -> obj != null;

    public static Observable<String> saveSocialMetadata(SocialPerson profile,
                                                        int provider,
                                                        SocialProvider socialProvider,
                                                        ObjectMapper objectMapper) {
        Observable<String> profileObservable;
        Map<String, String> metaData = new HashMap<>();
        String socialName = Utils.getBrivivelSocialNetworkById(provider).name();
        String socialType = socialName + "_metadata";
        metaData.put("accountID", profile.a);
        metaData.put("name", profile.b);
        String nickname = profile.g;
        // An empty or null nickname falls back to the profile name.
        metaData.put("nickname", TextUtils.isEmpty(nickname) ? profile.b : nickname);

        if (provider == 2) {
            metaData.put("profileURL", profile.f);
        }

        if (socialType != null) {
            try {
                profileObservable = socialProvider.profileSettings(socialType, objectMapper.writeValueAsString(metaData));
            } catch (JsonProcessingException e) {
                profileObservable = Observable.b(e);
            }
        } else {
            profileObservable = Observable.b("Not ok");
        }
        return profileObservable;
    }

    @Deprecated
    public static <T, R> List<R> traverse(List<T> toTraverse, Func1<Observable<T>, Observable<R>> f) {
        // A null list is treated as empty, so f always receives an observable.
        List<T> list = toTraverse != null ? toTraverse : Collections.<T>emptyList();

        return f.call(Observable.a(list))  // Produce observable from list
                .t()
                .s()
                .b();                       // Get result
    }

    public static Observable<String> getSharedPrefUpdateObservable(SharedPreferences sharedPreferences, String key) {
        return RxUtils.fromSharedPreferencesChanges(sharedPreferences).d(value -> value.equals(key));
    }

    public static Observable<Bitmap> loadImage(Context context, String url) {
        return RxUtils.async(() -> {
            try {
                return Picasso.a(context).a(url).g();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }, Schedulers.c());
    }

    public static Observable<Bitmap> loadImageBitmapObservable(final Context context, final Uri fileUri) {
        return Observable.a((subscriber) -> {
            SubscriberTarget target = new SubscriberTarget(subscriber);
            subscriber.a(Subscriptions.a(() -> Picasso.a(context).a(target)));
            Picasso.a(context).a(fileUri).a(target);
        });
    }

    public static <T> Func1<List<T>, List<T>> emptyIfNull() {
        // A null list is replaced by an empty one, so later steps need no null check.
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
        Comparator<T> revisionComparator = Utils.compareBy(getItemRevisionId::call);

        // The outer observable emits one inner observable per chunk, and this flattens them into a
        // single stream of items.
        return Observable.a(
                Observable.a((subscriber) -> {
                    subscribeToNestedChunks(initRev, fetchAllChunks, getItemRevisionId, revisionComparator, subscriber);
                })
        );
    }

    private static <T> void subscribeToNestedChunks(final String initRev,
                                                    final Func1<String, Observable<List<T>>> fetchAllChunks,
                                                    final Func1<T, String> getItemRevisionId,
                                                    final Comparator<T> revisionComparator,
                                                    final Subscriber<? super Observable<T>> subscriber) {
        Subscription subscription = fetchAllChunks
                .call(initRev)
                .a(tObservable -> {
                    // An empty chunk is the only end condition. A source that never returns an
                    // empty list keeps fetching.
                    if (tObservable.size() == 0) {
                        subscriber.b_();
                    } else {
                        //Return observable
                        subscriber.a(Observable.a(tObservable));
                        // Once subscriber.a() reports true, no further chunk is requested.
                        if (!subscriber.a()) {
                            // The next fetch starts from the highest revision in this chunk by
                            // revisionComparator. For a chunk with revisions "3", "7" and "5", the
                            // next call is fetchAllChunks("7"). The recursion runs inside the
                            // previous chunk's callback, so chunks are requested one after
                            // another, never in parallel.
                            subscribeToNestedChunks(
                                    getItemRevisionId.call(Collections.max(tObservable, revisionComparator)),
                                    fetchAllChunks,
                                    getItemRevisionId,
                                    revisionComparator,
                                    subscriber);
                        }
                    }
                }, (Throwable e) -> subscriber.a(e));

        // Every nested fetch adds its subscription to the same subscriber, so they build up over
        // the whole load.
        subscriber.a(subscription);
    }

    /**
     * Converts an OkHttp {@link Call} to an Observable of its {@link Response}.
     * Unsubscribing cancels the call.
     *
     * @param call call to enqueue
     * @return Observable of the response
     */
    public static Observable<Response> fromOkCall(Call call) {
        return Observable.a(subscriber -> {

            // The cancel hook is attached before the call is enqueued, so unsubscribing at any
            // point after this cancels the request.
            subscriber.a(BooleanSubscription.a(call::cancel));

            call.a(new Callback() {
                @Override
                public void onFailure(Request request, IOException e) {
                    // OkHttp callbacks arrive on its own threads. Each one checks subscriber.a()
                    // first, so a call that was cancelled or abandoned emits nothing.
                    if (!subscriber.a()) {
                        subscriber.a(e);
                    }
                }

                @Override
                public void onResponse(Response response) {
                    if (!subscriber.a()) {
                        subscriber.a(response);
                        subscriber.b_();
                    }
                }
            });

        }).c(Schedulers.c());
    }

    public static <T> Observable.Operator<T, T> doOnUnsubscribe(Action0 action) {
        return subscriber -> {
            // The action is attached to the downstream subscriber, and the subscriber is passed
            // through unchanged.
            subscriber.a(Subscriptions.a(action));
            return subscriber;
        };
    }

    public static <T> Observable<T> explainErrors(Observable<T> observable) {
        return observable.a(
                mapError(throwable -> {
                    // Only JsonRpcException carries a server message into ExplainedException.
                    // Every other error is wrapped in RuntimeException.
                    if (throwable instanceof JsonRpcException) {
                        String msg = ((JsonRpcException) throwable).mRpcError.message;
                        return new ExplainedException(msg, throwable);
                    } else {
                        return new RuntimeException(throwable);
                    }
                })
        );
    }

    public static Observer<Object> nop() {
        return new Observer<Object>() {
            @Override
            public void b_() {
            }

            @Override
            public void a(Throwable e) {
            }

            @Override
            public void a(Object o) {
            }
        };
    }

    public static <T> Observable<T> async(Func0<T> producer, Scheduler scheduler) {
        // producer.call() runs only when subscribed, on the given scheduler, and again for every
        // subscription. It does not run when async is called.
        return Observable.a(() -> Observable.b(producer.call())).b(scheduler);
    }

    /**
     * Executes producer lazily on a background scheduler.
     */
    public static <T> Observable<T> async(Func0<T> producer) {
        return async(producer, Schedulers.b());
    }

    public static <T> Observable.Operator<T, T> mapError(final Func1<Throwable, Throwable> f) {
        return subscriber -> new Subscriber<T>(subscriber) {
            @Override
            public void a(T t) {
                subscriber.a(t);
            }

            @Override
            public void b_() {
                subscriber.b_();
            }

            @Override
            public void a(Throwable t) {
                // If the mapping function itself throws, that throwable is delivered instead.
                // Either way the subscriber receives exactly one error.
                Throwable mapped;
                try {
                    mapped = f.call(t);
                } catch (Throwable throwable) {
                    mapped = throwable;
                }
                subscriber.a(mapped);
            }
        };
    }

    public static <T extends SearchableItem> Observable<Observable<T>> search(Observable<String> observable, Observable<Observable<T>> source) {
        return Observable.a(observable.h(), source, (query, observables) -> {
            // A null query leaves the source unfiltered.
            if (query != null) {
                return observables.d(f -> Utils.match(query, f));
            } else {
                return observables;
            }
        });
    }

    public static Observable<File> saveTempFile(final byte[] bytes, final Context context) {
        return RxUtils.async(() -> {
            try {
                File fileToSend = Utils.cretateTmpFile(context);
                BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(fileToSend));
                ByteString.a(bytes).a(out);
                out.close();

                return fileToSend;
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }, Schedulers.c());
    }

    public static <T> Observable<T> safeFrom(Iterable<T> iterable) {
        // A null iterable does not throw. It yields Observable.b() instead.
        return iterable == null ? Observable.b() : Observable.a(iterable);
    }

    public static <T> Observable.Operator<T, T> explainRpcErrors(String... substrings) {
        return mapError(throwable -> {
            if (throwable instanceof JsonRpcException) {
                String msg = ((JsonRpcException) throwable).mRpcError.message;
                // Pairs are read as (match, explanation) and the bound keeps i + 1 in range, so a
                // trailing odd element is never read as a match. The first pair whose match occurs
                // in the message wins. For ("timeout", "Try again", "denied", "No access",
                // "Failed"), a message containing "denied" gives "No access", and any other
                // message gives "Failed".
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
            // Errors that are not JsonRpcException, or that match no pair when the count is even,
            // pass through unchanged.
            return throwable;
        });
    }

    public static Observable<Intent> fromLocalBroadcast(final Context context, final IntentFilter filter) {
        return Observable.a(subscriber -> {
            final LocalBroadcastManager broadcast = LocalBroadcastManager.a(context);
            final BroadcastReceiver receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    subscriber.a(intent);
                }
            };
            // The unregister action is attached before registering, so the receiver is removed
            // however the subscription ends.
            subscriber.a(Subscriptions.a(() -> broadcast.a(receiver)));
            broadcast.a(receiver, filter);
        });
    }

    public static Observable<String> fromSharedPreferencesChanges(final SharedPreferences sharedPreferences) {
        return Observable.a(subscriber -> {
            final SharedPreferences.OnSharedPreferenceChangeListener listener =
                    (sharedPreferences1, key) -> subscriber.a(key);

            // SharedPreferences holds its change listeners weakly. The unsubscribe action captures
            // the listener, which keeps it reachable for as long as the subscription lives. The
            // action is attached before registering, so unsubscribing always has something to
            // remove.
            subscriber.a(Subscriptions.a(() -> sharedPreferences.unregisterOnSharedPreferenceChangeListener(listener)));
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
        return scrollEvents
                .f(scrollEvent -> scrollables.call().t())
                .h()
                .l(obs -> obs
                        .b(2, 1)
                        .g(pair -> {
                            final List<T> before = pair.get(0);
                            final List<T> after = pair.get(1);
                            final List<T> diff = new ArrayList<>(after);
                            // The diff holds the items in the newer list that were absent from the
                            // older one, compared by equals. For before [A, B, C] and after [B, C,
                            // D], the diff is [D].
                            diff.removeAll(before);

                            return diff;
                        })
                        .f(element -> Observable.b(element).c(3, TimeUnit.SECONDS).j(obs.d(visibleList -> !visibleList.contains(element))))
                )
                .b(Schedulers.b());
    }
}
