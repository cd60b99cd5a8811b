package com.brivivel.android.app;

import com.squareup.picasso.Picasso;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import rx.plugins.RxJavaPlugins;
import timber.log.Timber;

/**
 * The app as tests start it: Robolectric creates a new Application for every test in one process,
 * so the process-wide singletons the real onCreate sets once (Picasso's instance, the RxJava error
 * handler, Timber's trees) are cleared first; then the app's own onCreate runs unchanged.
 */
public class TestBrivivelApplication extends BrivivelApplication {

    @Override
    public void onCreate() {
        try {
            Field picasso = Picasso.class.getDeclaredField("singleton");
            picasso.setAccessible(true);
            picasso.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        Timber.uprootAll();
        super.onCreate();
    }

    /**
     * Work left running by an earlier test may ask RxJava for its error handler at any moment,
     * which registers the default one; the reset and the app's registration are retried then.
     */
    @Override
    protected void initRxJavaPlugins() {
        for (int attempt = 0; ; attempt++) {
            try {
                Method reset = RxJavaPlugins.class.getDeclaredMethod("reset");
                reset.setAccessible(true);
                reset.invoke(RxJavaPlugins.getInstance());
                super.initRxJavaPlugins();
                return;
            } catch (IllegalStateException e) {
                if (attempt == 3) {
                    throw e;
                }
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
