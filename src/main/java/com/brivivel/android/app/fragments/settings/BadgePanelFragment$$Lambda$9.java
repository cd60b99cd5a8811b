/*
 * Adapts a BadgePanelFragment to an RxJava Action1 that casts its input to an android Pair and
 * hands it to the fragment's _lambda$onViewCreated$283.
 */
package com.brivivel.android.app.fragments.settings;

import android.util.Pair;

import rx.functions.Action1;

final class BadgePanelFragment$$Lambda$9 implements Action1 {
    private final BadgePanelFragment arg$1;

    private BadgePanelFragment$$Lambda$9(BadgePanelFragment badgePanelFragment) {
        this.arg$1 = badgePanelFragment;
    }

    public static Action1 lambdaFactory$(BadgePanelFragment badgePanelFragment) {
        return new BadgePanelFragment$$Lambda$9(badgePanelFragment);
    }

    @Override
    public void call(Object obj) {
        // The Pair is raw, so its element types are checked only where the fragment reads them.
        this.arg$1._lambda$onViewCreated$283((Pair) obj);
    }
}
