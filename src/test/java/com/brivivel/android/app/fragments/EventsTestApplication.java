package com.brivivel.android.app.fragments;

import com.brivivel.android.app.BrivivelApplication;

/**
 * The app, with RxJava's plugin registry cleared first: work left running by an earlier test may
 * have set the default error handler after that test's clean-up.
 */
public class EventsTestApplication extends BrivivelApplication {

    @Override
    public void onCreate() {
        try {
            java.lang.reflect.Method reset = rx.plugins.RxJavaPlugins.class.getDeclaredMethod("reset");
            reset.setAccessible(true);
            reset.invoke(rx.plugins.RxJavaPlugins.getInstance());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
    }
}
