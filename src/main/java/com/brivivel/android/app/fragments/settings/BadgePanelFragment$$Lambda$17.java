/*
 * Adapts a BadgePanelFragment to RxJava's Action1, so that fragment's _lambda$onViewCreated$292
 * can be passed wherever an Action1 receiving a Throwable is expected.
 */
package com.brivivel.android.app.fragments.settings;

import rx.functions.Action1;

final class BadgePanelFragment$$Lambda$17 implements Action1 {
    private final BadgePanelFragment arg$1;

    private BadgePanelFragment$$Lambda$17(BadgePanelFragment badgePanelFragment) {
        this.arg$1 = badgePanelFragment;
    }

    public static Action1 lambdaFactory$(BadgePanelFragment badgePanelFragment) {
        return new BadgePanelFragment$$Lambda$17(badgePanelFragment);
    }

    @Override
    public void call(Object obj) {
        // The unchecked cast throws ClassCastException if the value passed is not a Throwable.
        this.arg$1._lambda$onViewCreated$292((Throwable) obj);
    }
}
