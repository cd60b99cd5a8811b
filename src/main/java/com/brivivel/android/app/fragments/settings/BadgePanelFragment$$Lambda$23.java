/*
 * Adapts a BadgePanelFragment to an RxJava Action1 that casts its input to Throwable and passes it
 * to the fragment's _lambda$showAndUploadImage$297.
 */
package com.brivivel.android.app.fragments.settings;

import rx.functions.Action1;

final class BadgePanelFragment$$Lambda$23 implements Action1 {
    private final BadgePanelFragment arg$1;

    private BadgePanelFragment$$Lambda$23(BadgePanelFragment badgePanelFragment) {
        this.arg$1 = badgePanelFragment;
    }

    /**
     * A new instance is created on every call, tied to the fragment passed in.
     */
    public static Action1 lambdaFactory$(BadgePanelFragment badgePanelFragment) {
        return new BadgePanelFragment$$Lambda$23(badgePanelFragment);
    }

    @Override
    public void call(Object obj) {
        this.arg$1._lambda$showAndUploadImage$297((Throwable) obj);
    }
}
