/*
 * Turns a BadgePanelFragment into a no-argument RxJava Action0 whose call runs the fragment's
 * _lambda$onViewCreated$293.
 */
package com.brivivel.android.app.fragments.settings;

import rx.functions.Action0;

final class BadgePanelFragment$$Lambda$18 implements Action0 {
    private final BadgePanelFragment arg$1;

    private BadgePanelFragment$$Lambda$18(BadgePanelFragment badgePanelFragment) {
        this.arg$1 = badgePanelFragment;
    }

    /**
     * Each call builds a new instance bound to the given fragment; nothing is cached or shared.
     */
    public static Action0 lambdaFactory$(BadgePanelFragment badgePanelFragment) {
        return new BadgePanelFragment$$Lambda$18(badgePanelFragment);
    }

    @Override
    public void call() {
        this.arg$1._lambda$onViewCreated$293();
    }
}
