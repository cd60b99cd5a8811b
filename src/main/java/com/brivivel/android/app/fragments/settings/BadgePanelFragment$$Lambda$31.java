/*
 * Stateless RxJava Func1 that casts its input to Throwable and returns
 * BadgePanelFragment._lambda$null$285 applied to it.
 */
package com.brivivel.android.app.fragments.settings;

import rx.functions.Func1;

final class BadgePanelFragment$$Lambda$31 implements Func1 {
    /**
     * No captured values, so one static instance is reused.
     */
    private static final BadgePanelFragment$$Lambda$31 instance = new BadgePanelFragment$$Lambda$31();

    private BadgePanelFragment$$Lambda$31() {
    }

    public static Func1 lambdaFactory$() {
        return instance;
    }

    @Override
    public Object call(Object obj) {
        return BadgePanelFragment._lambda$null$285((Throwable) obj);
    }
}
