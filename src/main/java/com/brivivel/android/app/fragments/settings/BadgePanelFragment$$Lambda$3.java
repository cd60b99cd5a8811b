/*
 * Stateless RxJava Func1 that casts its input to String and returns
 * BadgePanelFragment._lambda$onCreate$277 applied to it.
 */
package com.brivivel.android.app.fragments.settings;

import rx.functions.Func1;

final class BadgePanelFragment$$Lambda$3 implements Func1 {
    /**
     * Holds nothing, so one shared instance serves all callers.
     */
    private static final BadgePanelFragment$$Lambda$3 instance = new BadgePanelFragment$$Lambda$3();

    private BadgePanelFragment$$Lambda$3() {
    }

    public static Func1 lambdaFactory$() {
        return instance;
    }

    @Override
    public Object call(Object obj) {
        return BadgePanelFragment._lambda$onCreate$277((String) obj);
    }
}
