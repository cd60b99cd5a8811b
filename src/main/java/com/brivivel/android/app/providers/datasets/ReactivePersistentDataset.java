/*
 * Keeps one value of type Data as a JSON string in SharedPreferences under one key, with a parsed
 * copy in memory that is reused while the stored string is unchanged. Reads go through getCached,
 * which parses on the io scheduler only when the stored string differs from the last one seen.
 * update runs the subclass's performUpdate on the current value and writes the result on the write
 * handler's thread. getUpdates emits the current value, or a fresh update if none is saved, and
 * then each value seen after a preference change.
 */
package com.brivivel.android.app.providers.datasets;

import android.content.SharedPreferences;
import android.os.Handler;

import com.brivivel.android.app.utils.rx.RxUtils;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.concurrent.atomic.AtomicLong;

import rx.Observable;
import rx.Scheduler;
import rx.Subscription;
import rx.android.schedulers.HandlerScheduler;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

import timber.log.Timber;

public abstract class ReactivePersistentDataset<Data,Action> {

    private final String key;
    private final SharedPreferences mSharedPreferences;
    private final JavaType javaType;
    private final ObjectMapper mMapper;

    private final Scheduler writeScheduler;
    private volatile Data mMemoryCache;
    private volatile String mLastSharedPrefValue;
    private volatile long lastRequestTime;
    // Stamps each request; two requests within one millisecond still get different stamps.
    private final AtomicLong requestCounter = new AtomicLong();

    public ReactivePersistentDataset(String key, SharedPreferences sharedPreferences,
                                     JavaType javaType, ObjectMapper mapper, Handler writeHandler) {
        this.key = key;
        mSharedPreferences = sharedPreferences;
        this.javaType = javaType;
        mMapper = mapper;
        writeScheduler = HandlerScheduler.from(writeHandler);
    }

    public Observable<Data> getUpdates() {
        // If nothing is saved or the stored text fails to parse, the first value comes from
        // update() with a null action; if that fails too, no first value is emitted, but the later
        // preference updates still follow.
        Observable<Data> firstResult = getCached().onErrorResumeNext(e -> update()).onErrorResumeNext(Observable.empty());
        Observable<Data> updates = RxUtils.getSharedPrefUpdateObservable(mSharedPreferences, key)
                // Read once more after the listener is registered: a value written while the first
                // result was loading told no listener.
                .mergeWith(Observable.just(key))
                .observeOn(Schedulers.computation())
                .concatMap(s -> getCached().onErrorResumeNext(Observable.empty()));

        return Observable.concat(firstResult, updates);
    }

    private Observable<Data> getCached() {
        String value = null;
        if(mSharedPreferences.contains(key)) {
            value = mSharedPreferences.getString(key, null);
            // Jackson writes a null result as the text "null", so it is read back as null without
            // parsing.
            if("null".equals(value)){
                return Observable.just((Data) null);
            }
        }
        // When the stored string equals the one last parsed or written, the memory copy is
        // returned and no parsing runs.
        return value == null ? getEmptyError() :
                value.equals(mLastSharedPrefValue) ? Observable.just(mMemoryCache) : getUnserializeObservable(value);
    }

    private <T> Observable<T> getEmptyError() {
        return Observable.error(new RuntimeException("nothing was saved yet"));
    }

    private Observable<Data> getUnserializeObservable(String serializedString) {
        return RxUtils.async(() -> {
            try {
                Data cache = mMapper.readValue(serializedString, javaType);
                mMemoryCache = cache;
                mLastSharedPrefValue = serializedString;
                return cache;
            } catch (Exception e) {
                Timber.e(e, "error happend");
                // Removes the unreadable string so later reads report nothing saved instead of
                // failing to parse again.
                mSharedPreferences.edit().remove(key).apply();
                throw new RuntimeException(e);
            }
        }, Schedulers.io());
    }

    public Data get() {
        // Blocks the caller until a value is ready and returns null when nothing is saved or
        // parsing fails.
        return getCached().onErrorReturn(e -> null).toBlocking().first();
    }

    public Observable<Data> update(Action action) {
        // For example, update A gets stamp 1 and then update B gets stamp 2; when A's result
        // arrives, lastRequestTime is 2, so A's result is passed on but not saved.
        long requestTime = lastRequestTime = requestCounter.incrementAndGet();
        Observable<Data> observable = getCached().
                onErrorReturn(e -> null).
                flatMap(d -> performUpdate(d, action)).
                observeOn(writeScheduler).
                doOnNext(result -> {
                    if (lastRequestTime == requestTime) {
                        try {
                            String value = mMapper.writeValueAsString(result);
                            mMemoryCache = result;
                            mLastSharedPrefValue = value;
                            boolean commited = false;
                            // commit is synchronous and returns false on failure, so the write is
                            // retried until it succeeds, which blocks the write thread meanwhile.
                            while (!commited) {
                                commited = mSharedPreferences.edit().putString(key, value).commit();
                                if (!commited)
                                    Timber.d("changes did'n commited for %s, retrying", key);
                            }
                        } catch (JsonProcessingException e) {
                            Timber.e(e, "can not save updated result %s for key %s", result, key);
                        }
                    } else {
                        Timber.d("result received, but request is outdated. key=%s", key);
                    }
                }).
                observeOn(Schedulers.computation()).
                cache();
        // Subscribes at once, so the update runs and is saved even if the caller never subscribes.
        Subscription sub = observable.subscribe(asyncActionUnsubscriber(), asyncActionExceptionHandler());
        return observable.doOnCompleted(sub::unsubscribe);
    }


    /**
     * implement data updating logic here
     */
    protected abstract Observable<Data> performUpdate(Data data, Action action);

    public Observable<Data> update() {
        return update(null);
    }

    /**
     * Ignores each value; the subscription made with it only starts the work.
     */
    private Action1<Data> asyncActionUnsubscriber() {
        return o -> {

        };
    }
    private Action1<Throwable> asyncActionExceptionHandler() {
        return throwable -> Timber.e(throwable, "error happened while updating '%s'", key);
    }

}
