/*
 * Sets up process-wide services at startup and hands out dependency graphs per app and event.
 * onCreate builds the system component first, then installs leak watching, time zone data, the
 * image loader, logging, crash reporting, the Rx error handler and analytics.
 * getOrCreateAppStageComponent builds child components on top of that system component and caches
 * them weakly; resetGraphs empties that cache, and both share one lock. Download progress from the
 * image loader flows through a shared subject to getImageLoadingProgress subscribers.
 */
package com.brivivel.android.app;

import android.app.Application;
import android.content.Context;
import android.net.Uri;
import android.util.Log;
import android.util.Pair;

import com.brivivel.android.app.dagger.AppStageModule;
import com.brivivel.android.app.dagger.SystemModule;
import com.brivivel.android.app.dagger.components.AppStageComponent;
import com.brivivel.android.app.dagger.components.DaggerAppStageComponent;
import com.brivivel.android.app.dagger.components.DaggerSystemComponent;
import com.brivivel.android.app.dagger.components.SystemComponent;
import com.brivivel.android.app.keen.KeenHelper;
import com.brivivel.android.app.utils.HackyDownloader;
import com.brivivel.android.app.utils.ProgressDownloader;
import com.brivivel.confg1yg6x.R;
import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.core.CrashlyticsCore;
import com.crittercism.app.Crittercism;
import com.jakewharton.threetenabp.AndroidThreeTen;
import com.squareup.leakcanary.LeakCanary;
import com.squareup.leakcanary.RefWatcher;
import com.squareup.picasso.Picasso;

import io.fabric.sdk.android.Fabric;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import rx.Observable;
import rx.plugins.RxJavaErrorHandler;
import rx.plugins.RxJavaPlugins;
import rx.subjects.PublishSubject;

import timber.log.Timber;

public abstract class BaseBrivivelApplication extends Application {

    public static final String APP_IDENTIFIER = "com.brivivel.android.app";

    private RefWatcher mRefWatcher;

    protected SystemComponent systemComponent;

    /**
     * Keyed by appId + "_" + eventId and held weakly, so a component is reused only while
     * something else still references it; once it is collected, the entry keeps an empty reference
     * until it is replaced or cleared.
     */
    private Map<String, WeakReference<AppStageComponent>> componentCache = new HashMap<>();

    /**
     * Carries (uri, percent) pairs from the Picasso downloader to every getImageLoadingProgress
     * stream, and replays nothing to late subscribers.
     */
    private PublishSubject<Pair<Uri, Integer>> mImageLoadingSubject = PublishSubject.create();

    public RefWatcher getRefWatcher() {
        return mRefWatcher;
    }

    /**
     * Synchronized with resetGraphs so map reads and writes never interleave. A null eventId
     * becomes the text "null" in the key, so appId "a" with eventId "s_a" or with null both map to
     * "a_null" and share one component.
     */
    public synchronized AppStageComponent getOrCreateAppStageComponent(String appId, String eventId) {
        if (("s_" + appId).equals(eventId)) {
            // "s_" + appId is treated as no event
            eventId = null;
        }
        String auxKey = appId + "_" + eventId;
        WeakReference<AppStageComponent> componentWeakReference = componentCache.get(auxKey);

        AppStageComponent appStageComponent;
        if (componentWeakReference != null) {
            appStageComponent = componentWeakReference.get();
            if (appStageComponent != null) {
                Timber.d("AppStageComponent cache hit!");
                return appStageComponent;
            } else {
                Timber.d("AppStageComponent cache ref is dereferenced");
            }
        }

        // Reached on a first request or after the earlier component was collected; it relies on
        // systemComponent, which onCreate sets before anything else.
        appStageComponent = DaggerAppStageComponent.builder()
                .systemComponent(systemComponent)
                .appStageModule(new AppStageModule(appId, eventId))
                .build();
        componentCache.put(auxKey, new WeakReference<>(appStageComponent));
        return appStageComponent;
    }

    public static BaseBrivivelApplication getApp(Context context) {
        return (BaseBrivivelApplication) context.getApplicationContext();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Built before the other setup steps because getOrCreateAppStageComponent passes it into
        // every stage component.
        systemComponent = DaggerSystemComponent.builder()
                .systemModule(new SystemModule(this))
                .build();

        mRefWatcher = LeakCanary.install(this);
        AndroidThreeTen.init(this);
        initPicasso();
        initLogging();
        initCrashReporting();
        initRxJavaPlugins();
        KeenHelper.initializeKeen(this);
    }

    protected void initRxJavaPlugins() {
        RxJavaPlugins.getInstance().registerErrorHandler(new RxJavaErrorHandler() {
            @Override
            public void handleError(Throwable e) {
                Timber.e(e, "RxJavaPlugins: ");
            }
        });
    }

    protected void initCrashReporting() {
        Crittercism.initialize(getApplicationContext(), getString(R.string.crittercism_key));

        // Crashlytics reporting is switched off when IS_STUDIO is true, but the keys below are
        // still set.
        CrashlyticsCore crashlyticsCore = new CrashlyticsCore.Builder()
                .disabled(BuildConfig.IS_STUDIO)
                .build();
        Crashlytics crashlytics = new Crashlytics.Builder()
                .core(crashlyticsCore)
                .build();
        Fabric fabric = new Fabric.Builder(this)
                .appIdentifier(APP_IDENTIFIER)
                .appInstallIdentifier(APP_IDENTIFIER)
                .kits(crashlytics)
                .build();

        // Fabric must be initialized before Crashlytics.getInstance() is used below to attach the
        // isStudio and appId keys to reports.
        Fabric.with(fabric);

        Crashlytics.getInstance().core.setBool("isStudio", BuildConfig.IS_STUDIO);
        Crashlytics.getInstance().core.setString("appId", getString(R.string.builder_app_id));
    }

    protected void initLogging() {
        Timber.plant(new Timber.DebugTree() {

            @Override
            protected boolean isLoggable(String tag, int priority) {
                // Release builds keep only ERROR and above, while debug builds log everything.
                return BuildConfig.DEBUG || priority >= Log.ERROR;
            }


            @Override
            protected void log(int priority, String tag, String messageFormat, Throwable t) {
                // Logcat truncates long entries, so longer messages are split first on newlines
                // and then any line over 4000 characters into 3900-character pieces.
                if (messageFormat.length() < 4000) {
                    super.log(priority, tag, messageFormat, t);
                } else {
                    String[] chunks = messageFormat.split("\n");
                    for (String chunk : chunks) {
                        if (chunk.length() <= 4000) {
                            super.log(priority, tag, chunk, t);
                        } else {
                            // For example, an 8000-character line gives 8000 / 3900 + 1 = 3
                            // pieces: [0,3900), [3900,7800) and the last 200 characters from 7800.
                            int chunkCount = chunk.length() / 3900 + 1;
                            for (int i = 1; i <= chunkCount; i++) {
                                int max = 3900 * i;
                                if (max >= chunk.length()) {
                                    super.log(priority, tag, chunk.substring(3900 * (i - 1)), t);
                                } else {
                                    super.log(priority, tag, chunk.substring(3900 * (i - 1),
                                            max), t);
                                }
                            }
                        }
                    }
                }
            }

            /**
             * Extract the tag which should be used for the message from the `element`.
             */
            @Override
            protected String createStackElementTag(StackTraceElement element) {
                // Non-debug builds prefix every auto-derived tag with MARKED.
                return (BuildConfig.DEBUG ? "" : "MARKED") + super.createStackElementTag(element);
            }

        });
    }

    /**
     * Emits only progress for this uri and completes after passing on the value 100; values sent
     * before subscribing are lost, and values are dropped under backpressure.
     */
    public Observable<Integer> getImageLoadingProgress(final Uri uri) {
        return mImageLoadingSubject
                .filter(pair -> uri.equals(pair.first))
                .onBackpressureDrop()
                .map(pair -> pair.second)
                .takeUntil(progress -> progress == 100);
    }

    protected void initPicasso() {
        HackyDownloader downloader = new HackyDownloader(this, 50 * 1024 * 1024L);
        // Progress is pushed only while someone is subscribed.
        ProgressDownloader progressDownloader = new ProgressDownloader(downloader, (url, progress) -> {
            if (mImageLoadingSubject.hasObservers()) {
                mImageLoadingSubject.onNext(Pair.create(url, progress));
            }
        });
        Picasso singletonInstance = new Picasso.Builder(this)
                .downloader(progressDownloader)
                .build();
        // Picasso accepts a singleton only once and only before any other use, so this must run
        // early in onCreate.
        Picasso.setSingletonInstance(singletonInstance);
    }

    /**
     * Drops every cached stage component so the next getOrCreateAppStageComponent call builds
     * fresh ones; components already handed out remain usable by their holders.
     */
    public synchronized void resetGraphs() {
        componentCache.clear();
    }

}
