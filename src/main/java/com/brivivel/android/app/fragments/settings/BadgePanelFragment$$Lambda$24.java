/*
 * Stateless RxJava Func1 that casts its input to an OkHttp Response and returns
 * BadgePanelFragment._lambda$downloadImage$298 applied to it.
 */
package com.brivivel.android.app.fragments.settings;

import com.squareup.okhttp.Response;

import rx.functions.Func1;

final class BadgePanelFragment$$Lambda$24 implements Func1 {
    /**
     * No captured values, so one static instance is reused for all callers.
     */
    private static final BadgePanelFragment$$Lambda$24 instance = new BadgePanelFragment$$Lambda$24();

    private BadgePanelFragment$$Lambda$24() {
    }

    public static Func1 lambdaFactory$() {
        return instance;
    }

    @Override
    public Object call(Object obj) {
        return BadgePanelFragment._lambda$downloadImage$298((Response) obj);
    }
}
