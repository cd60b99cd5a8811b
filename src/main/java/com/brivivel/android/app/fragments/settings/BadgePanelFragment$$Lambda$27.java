/*
 * RxJava Func0 holding one Throwable and returning BadgePanelFragment._lambda$onImagePickError$301
 * for it when called.
 */
package com.brivivel.android.app.fragments.settings;

import rx.functions.Func0;

final class BadgePanelFragment$$Lambda$27 implements Func0 {
    private final Throwable arg$1;

    private BadgePanelFragment$$Lambda$27(Throwable th) {
        this.arg$1 = th;
    }

    /**
     * Each Throwable gets its own instance, since the value must be captured.
     */
    public static Func0 lambdaFactory$(Throwable th) {
        return new BadgePanelFragment$$Lambda$27(th);
    }

    @Override
    public Object call() {
        return BadgePanelFragment._lambda$onImagePickError$301(this.arg$1);
    }
}
