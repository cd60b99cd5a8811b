/*
 * Supplies the application config: first the stored copy, falling back to a bundled asset, then
 * network snapshots that are validated and saved. getApplicationConfig builds one shared
 * observable on first use that replays the latest config, and each call may push a reload request
 * through update, which lets unforced reloads through only every 30 seconds. A 304 response is
 * taken as success and answered with the stored config; other reload failures are published on
 * errors() while the stream falls back to the saved config. refresh reports when the next config
 * arrives, and two further methods pass demo requests and event card queries straight to the REST
 * client.
 */
package com.brivivel.android.app.providers;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.Log;

import com.brivivel.android.app.dagger.AppStageScope;
import com.brivivel.android.app.dagger.annotations.ApiKey;
import com.brivivel.android.app.dagger.annotations.EventId;
import com.brivivel.android.app.model.config.AppStageConfig;
import com.brivivel.android.app.model.events.EventCardResponse;
import com.brivivel.android.app.persistance.PersistanceManager;
import com.brivivel.android.app.rest.RestClient;
import com.brivivel.android.app.rpc.RpcRequest;
import com.brivivel.android.app.utils.AppMetadataHelper;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.InputStream;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

import retrofit.RetrofitError;
import retrofit.client.Response;

import rx.Notification;
import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func0;
import rx.functions.Func1;
import rx.schedulers.Schedulers;
import rx.subjects.PublishSubject;

import timber.log.Timber;

@AppStageScope
public class HoustonProvider {

    /**
     * Minimum gap between two reloads that are not forced.
     */
    private static final long SYNC_DURATION_SECONDS = 30;

    @ApiKey
    @Inject String apiKey;
    @Nullable
    @EventId @Inject String eventId;

    @Inject PersistanceManager persistanceManager;
    @Inject ObjectMapper objectMapper;
    @Inject RestClient restClient;
    @Inject Context context;
    @Inject AppMetadataHelper appMetadataHelper;

    /**
     * nanoTime of the last reload that was let through; read and written inside the synchronized
     * update.
     */
    private volatile long lastUpdateTime;
    private Observable<AppStageConfig> mConfigObservable;
    /**
     * Each emission triggers one network reload in the reload chain.
     */
    private final PublishSubject<Void> requests = PublishSubject.create();
    private final PublishSubject<Throwable> errors = PublishSubject.create();

    @Inject
    public HoustonProvider() {}

    /**
     * Use in most app places. Will read from manager first, then network
     */
    public synchronized Observable<AppStageConfig> getApplicationConfig() {
        // The first call forces a reload, but a PublishSubject drops values sent before anyone
        // subscribes; the first network load instead comes from the direct loadLatest in the merge
        // below.
        if (mConfigObservable == null) {
            mConfigObservable = createAppObservable();
            update(true);
        } else {
            update(false);
        }

        return mConfigObservable;
    }

    /**
     * This method will read from cache, then when network request completes will emit updated value.
     */
    private Observable<AppStageConfig> createAppObservable() {
        // By the time an error reaches doOnError here, loadLatest has already turned a 304 into a
        // value and wrapped any other error in a RuntimeException, so each failure is published;
        // onErrorResumeNext then falls back to the saved config so the shared stream does not
        // terminate.
        Observable<AppStageConfig> reload = requests
                .flatMap(new Func1<Void, Observable<AppStageConfig>>() {
                    @Override
                    public Observable<AppStageConfig> call(Void aVoid) {
                        return loadLatest()
                                .doOnError(new Action1<Throwable>() {
                                    @Override
                                    public void call(Throwable e) {
                                        if (!checkNotModified(e)) {
                                            errors.onNext(e);
                                        }
                                    }
                                })
                                .onErrorResumeNext(new Func1<Throwable, Observable<AppStageConfig>>() {
                                    @Override
                                    public Observable<AppStageConfig> call(Throwable throwable) {
                                        return Observable.just(getSavedConfig());
                                    }
                                });
                    }
                });

        // concat subscribes to the network part only after the saved read completes, so a stored
        // config is always emitted before any network result; a null saved config is filtered out
        // rather than emitted.
        Observable<AppStageConfig> source = Observable.concat(
                getSavedConfigObservable().filter(new Func1<AppStageConfig, Boolean>() {
                    @Override
                    public Boolean call(AppStageConfig stageConfig) {
                        return stageConfig != null;
                    }
                }).subscribeOn(Schedulers.io()),
                Observable.merge(loadLatest().onErrorResumeNext(Observable.<AppStageConfig>empty()), reload));

        // replay(1) hands the latest config to late subscribers; refCount tears the chain down
        // when the last one leaves, and the next subscriber starts again with the saved read and a
        // fresh load.
        return source
                .observeOn(AndroidSchedulers.mainThread())
                .replay(1)
                .refCount();

    }

    public Observable<AppStageConfig> getSavedConfigObservable() {
        // defer moves the read to subscription time, so it runs on the io scheduler chosen by the
        // caller.
        return Observable.defer(new Func0<Observable<AppStageConfig>>() {
            @Override
            public Observable<AppStageConfig> call() {
                Timber.d("subscribing to saved config");
                return Observable.just(getSavedConfig());
            }
        });
    }

    /**
     * This method always loads from source and saves to cache.
     */
    public Observable<AppStageConfig> pullAndCache() {
        // Each emitted config is saved by loadLatest; a 304 gives the stored config instead.
        return loadLatest();
    }

    private boolean checkNotModified(Throwable e) {

        if (e instanceof RetrofitError) {
            RetrofitError retrofitError = ((RetrofitError) e);
            Response response = retrofitError.getResponse();
            // 304 Not Modified; an error without a response, such as a network failure, counts as
            // not 304.
            return response != null && response.getStatus() == 304;
        }
        return false;
    }

    private AppStageConfig getSavedConfig() {
        Log.d("app config provider", "reading saved config");
        AppStageConfig cfg = persistanceManager.getAppConfig();

        // The bundled asset is used only when nothing is stored and there is either no event id or
        // a single app; any read or parse failure is logged and null is returned.
        if (cfg == null && (eventId == null || appMetadataHelper.isSingle())) {
            try {
                InputStream is = context.getAssets().open("config.json");
                cfg = objectMapper.readValue(is, AppStageConfig.class);
                cfg.postParseValidate();
                persistanceManager.saveApplicationConfig(cfg);
            } catch (Exception e) {
                Timber.e(e, "can not read config from assets");
            }
        }

        return cfg;
    }

    private Observable<AppStageConfig> loadLatest() {

        Log.d("app config provider", "loading from network");
        // Sends the stored application version as a string, so the server can answer 304 when
        // nothing changed.
        return appStageConfig("" + persistanceManager.getCurrentApplicationVersion())
        .doOnNext(new Action1<AppStageConfig>() {
            @Override
            public void call(AppStageConfig stageConfig) {
                // Runs before the save step, so if validation throws, nothing is saved and the
                // error reaches the handler below.
                stageConfig.postParseValidate();
            }
        })
        .doOnNext(new Action1<AppStageConfig>() {
            @Override
            public void call(AppStageConfig stageConfig) {
                Log.d("app config provider", "config loaded from network");
            }
        })
        .doOnNext(new Action1<AppStageConfig>() {
            @Override
            public void call(AppStageConfig stageConfig) {
                persistanceManager.saveApplicationConfig(stageConfig);
            }
        })
                .onErrorResumeNext(new Func1<Throwable, Observable<AppStageConfig>>() {
            @Override
            public Observable<AppStageConfig> call(Throwable throwable) {
                boolean notModified = checkNotModified(throwable);
                if (!notModified) {
                    throw new RuntimeException(throwable);
                }
                // On 304 the stored config is returned as is, which may be null.
                return Observable.just(persistanceManager.getAppConfig());
            }
        });
    }

    private synchronized void update(boolean force) {
        long nanos = System.nanoTime();
        // Whole seconds are truncated: 29.9 s since the last reload gives 29 and is skipped, while
        // 30.0 s passes.
        long durationSeconds = TimeUnit.NANOSECONDS.toSeconds(nanos - lastUpdateTime);

        if (force || durationSeconds >= SYNC_DURATION_SECONDS) {
            lastUpdateTime = nanos;
            requests.onNext((Void) null);
        }
    }

    /**
     * Refresh config.
     *
     * @return observable with boolean value indicating operation completion.
     */
    public Observable<Boolean> refresh() {
        // Emits true at once, then maps every notification of the next config after the replayed
        // one to false, which gives false for the item and again for the completion after it;
        // cache shares that sequence with later subscribers.
        Observable<Boolean> observable = Observable.concat(
                Observable.just(true),
                getApplicationConfig()
                        .skip(1)
                        .first()
                        .materialize()
                        .map(new Func1<Notification, Boolean>() {
                            @Override
                            public Boolean call(Notification notification) {
                                return false;
                            }
                        })
        ).cache().observeOn(AndroidSchedulers.mainThread());
        // Forces a reload now, regardless of the 30 second gap.
        update(true);
        return observable;
    }

    public Observable<Boolean> requestADemo(String email, String name,
                                        String surname, String organisation) {
        return restClient.requestADemo(new RpcRequest("hub.requestDemo", email, name, surname,
                organisation), apiKey).map(new Func1<Response, Boolean>() {
            @Override
            public Boolean call(Response response) {
                // Only status 200 counts as success; any error is logged and becomes false, so
                // this stream does not error.
                return response.getStatus() == 200;
            }
        }).onErrorReturn(new Func1<Throwable, Boolean>() {
            @Override
            public Boolean call(Throwable throwable) {
                Timber.e(throwable, "request a demo failed");
                return false;
            }
        });
    }

    public Observable<Throwable> errors() {
        return errors.asObservable();
    }

    private Observable<AppStageConfig> appStageConfig(String version) {
        return restClient.latestSnapshot(
                new RpcRequest("hub.snapshot.fetch"),
                apiKey,
                appMetadataHelper.isSingle() ? null : eventId,
                version);
    }

    public Observable<Map<String, EventCardResponse>> eventCards(Map<String, Integer> eventSnaps) {
        return restClient.eventCards(new RpcRequest("hub.snapshot.eventCard", eventSnaps), apiKey);
    }

}
