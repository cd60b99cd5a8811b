/*
 * Keeps values stored as JSON under string keys in one of two SharedPreferences stores, keeps
 * their decoded objects in memory, and exposes them as RxJava observables. Each key must first be
 * registered through addItem with an update function, a Jackson JavaType and a store choice;
 * update, getCached and getPrefs look the key up in that registry and throw NullPointerException
 * for a key that was never registered. update runs the registered function on the current value
 * and, on the handler's thread, stores only the result of the newest request for that key.
 * getUpdatesFor emits the stored value, or fetches one, and then emits it again after each
 * preference change for the key.
 */
package com.brivivel.android.app.providers;

import android.content.SharedPreferences;
import android.os.Handler;
import android.util.Log;

import com.brivivel.android.app.dagger.annotations.ForApplication;
import com.brivivel.android.app.utils.rx.RxUtils;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import javax.inject.Inject;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.HandlerScheduler;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.functions.Func0;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

import timber.log.Timber;

public class ReactivePersistanceEngine {
    @Inject
    protected SharedPreferences prefs;
    @Inject
    @ForApplication protected SharedPreferences appPrefs;
    @Inject
    protected ObjectMapper mapper;
    @Inject
    protected Handler handler;

    /**
     * Decoded objects per key; an entry is reused only while the stored string still equals the
     * one recorded for that key in mLastSharedPrefValues.
     */
    private final Map<String, Object> mMemoryCache = Collections.synchronizedMap(new HashMap<String, Object>());

    @Inject
    public ReactivePersistanceEngine() {
    }

    /**
     * update receives the current cached value (null when nothing is stored or it failed to load)
     * and the item passed to update(key, item).
     */
    public interface Updatable<T, A> {
        public Observable<T> update(T elem, A item);
    }

    /**
     * The two-argument constructor sets appLevel to false, so such keys live in prefs rather than
     * appPrefs.
     */
    private class PersistableItem<T, A> {
        public final Updatable<T, A> updatable;
        public final JavaType type;
        public final boolean appLevel;

        PersistableItem(Updatable<T, A> itemUpdatable, JavaType itemType, boolean appLevel) {
            updatable = itemUpdatable; type = itemType; this.appLevel = appLevel;
        }

        PersistableItem(Updatable<T, A> itemUpdatable, JavaType itemType) {
            updatable = itemUpdatable; type = itemType; appLevel = false;
        }
    }

    /**
     * Registry of every key this engine can read or write; filled only by addItem.
     */
    private Map<String, PersistableItem> mPersistableItemMap = new HashMap<>();

    /**
     * Newest request stamp per key, checked in update's doOnNext: if update takes stamp 5 and a
     * later update on the same key takes stamp 6, the first result arrives to find 6 and is
     * discarded.
     */
    private Map<String, Long> mRequestTimes = new ConcurrentHashMap<>();

    /**
     * Shared by all keys, so every update call gets a distinct stamp.
     */
    private final AtomicLong mRequestCounter = new AtomicLong();

    /**
     * Last JSON string this engine wrote or parsed per key, letting getCached skip parsing when
     * the stored string is unchanged.
     */
    private Map<String, String> mLastSharedPrefValues = Collections.synchronizedMap(new HashMap<String, String>());

    public <T, A> void addItem(String key,
                               final Updatable<T, A> updatable,
                               JavaType typeReference) {
        mPersistableItemMap.put(key, new PersistableItem<>(updatable, typeReference));
    }

    public <T, A> void addItem(String key,
                               final Updatable<T, A> updatable,
                               JavaType typeReference,
                               boolean appLevel) {
        mPersistableItemMap.put(key, new PersistableItem<>(updatable, typeReference, appLevel));
    }

    /**
     * The item argument of update is ignored; the function sees only the cached value.
     */
    public <T> void addItem(String key,
                            final Func1<T, Observable<T>> func,
                            JavaType typeReference) {

        mPersistableItemMap.put(key, new PersistableItem<T, Object>(new Updatable<T, Object>() {
            @Override
            public Observable<T> update(T elem, Object item) {
                return func.call(elem);
            }
        }, typeReference));
    }

    public <T> void addItem(String key,
                            final Func1<T, Observable<T>> func,
                            JavaType typeReference,
                            boolean appLevel) {

        mPersistableItemMap.put(key, new PersistableItem<>(new Updatable<T, Object>() {
            @Override
            public Observable<T> update(T elem, Object item) {
                return func.call(elem);
            }
        }, typeReference, appLevel));
    }

    /**
     * Both the cached value and the item are ignored; the function produces a fresh value on its
     * own.
     */
    public void addItem(String key,
                        final Func0<Observable<? extends Object>> func,
                        JavaType typeReference) {
        mPersistableItemMap.put(key, new PersistableItem<>(new Updatable() {
            @Override
            public Observable update(Object elem, Object item) {
                return func.call();
            }
        }, typeReference));
    }

    /**
     * The second stream starts only after the first completes; a failed cache read falls back to
     * update(key), and if that fails too nothing is emitted. Each preference change re-reads the
     * value, and read errors there are dropped rather than ending the stream.
     */
    public Observable getUpdatesFor(final String key) {

        return Observable.concat(

                    getCached(key).onErrorResumeNext(new Func1<Throwable, Observable<?>>() {
                        @Override
                        public Observable<?> call(Throwable e) {
                            return update(key);
                        }
                    }).onErrorResumeNext(Observable.<Object>empty()),

                    RxUtils.getSharedPrefUpdateObservable(getPrefs(key), key)
                            .observeOn(Schedulers.computation())
                            .concatMap(new Func1<String, Observable<?>>() {
                        @Override
                        public Observable<?> call(String value) {
                            return getCached(key).onErrorResumeNext(Observable.<Object>empty());
                        }
                    }));
    }

    public <T> Observable<T> update(final String key, final Object item) {
        // The stamp is recorded before any work, so a later call on the same key outdates this one
        // at once.
        final long requestStamp = mRequestCounter.incrementAndGet();
        mRequestTimes.put(key, requestStamp);
        final Updatable updatable = mPersistableItemMap.get(key).updatable;
        // A missing or unreadable stored value becomes null so the updatable still runs on the
        // first load.
        final Observable observable = getCached(key)
                .onErrorReturn(new Func1<Throwable, Object>() {
                    @Override
                    public Object call(Throwable e) {
                        return null;
                    }
                })
                .flatMap(new Func1<Object, Observable<?>>() {

                    @Override
                    public Observable<?> call(Object cached) {
                        return updatable.update(cached, item);
                    }
                })
                .observeOn(HandlerScheduler.from(handler))
                .doOnNext(new Action1() {
                    @Override
                    public void call(Object result) {
                        if (mRequestTimes.get(key).equals(requestStamp)) {
                            try {
                                String json = mapper.writeValueAsString(result);
                                // Memory and the last-string map are set before the commit, so a
                                // getCached triggered by the resulting preference change finds
                                // matching strings and returns this object without parsing.
                                mMemoryCache.put(key, result);
                                mLastSharedPrefValues.put(key, json);

                                // commit writes synchronously and returns false on failure; the
                                // loop repeats the write until it reports success.
                                while(!getPrefs(key).edit().putString(key, json).commit()) {
                                    Timber.d("changes did'n commited for %s, retrying", key);
                                }

                            } catch (JsonProcessingException e) {
                                Timber.e(e, "can not save updated result %s for key %s", result, key);
                            }
                        } else {
                            Timber.d("result received, but request is outdated. key=%s", key);
                        }
                    }
                })
                .observeOn(Schedulers.computation())
                .cache();

        //just keep observable alive, so changes will be saved on sharedPreferences even when everybody is unsubscribed
        final Subscription subscription = observable.subscribe(new Action1() {
            @Override
            public void call(Object o) { }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                Timber.e(throwable, "persistance failed, can't save items for %s", key);
            }
        });

        // cache() replays results to callers without rerunning the updatable; the internal
        // subscription is released once a caller sees completion.
        return observable.doOnCompleted(new Action0() {
            @Override
            public void call() {
                subscription.unsubscribe();
            }
        });
    }

    /**
     * Runs the registered function with a null item.
     */
    public <T> Observable<T> update(String key) {
        return update(key, null);
    }

    /**
     * A stored literal "null", which Jackson writes for a null result, is emitted as a null value
     * rather than parsed; an absent key yields an error.
     */
    @SuppressWarnings({"unchecked"})
    private Observable<Object> getCached(final String key) {
        final String string;

        if (getPrefs(key).contains(key)) {
            string = getPrefs(key).getString(key, null);
            if ("null".equals(string)) {
                return Observable.just(null);
            }
        } else {
            string = null;
        }

        if (string == null) {
            return Observable.error(new RuntimeException("nothing was saved yet"));
        } else if (string.equals(mLastSharedPrefValues.get(key))) {
            return Observable.just(mMemoryCache.get(key));
        } else {

            // Parsing runs on the io scheduler; a successful parse refreshes both the memory entry
            // and the last-string record.
            return RxUtils.async(new Func0<Object>() {
                @Override
                public Object call() {
                    try {
                        Object result = mapper.readValue(string,
                                mPersistableItemMap.get(key).type);
                        mMemoryCache.put(key, result);
                        mLastSharedPrefValues.put(key, string);
                        return result;
                    } catch (Exception e) {
                        //clear errorneous data
                        Log.e("Persistance", "error happend", e);
                        // Removing the bad value makes the next read fail with "nothing was saved
                        // yet", so getUpdatesFor falls back to update.
                        getPrefs(key).edit().remove(key).apply();
                        throw new RuntimeException(e);
                    }
                }
            },
                    Schedulers.io());
        }
    }

    /**
     * Chooses appPrefs for keys registered with appLevel true, otherwise prefs.
     */
    public SharedPreferences getPrefs(String key) {
        return mPersistableItemMap.get(key).appLevel ? appPrefs : prefs;
    }
}
