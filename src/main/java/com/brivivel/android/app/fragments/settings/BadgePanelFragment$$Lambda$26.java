/*
 * RxJava Func1 holding a BadgePanelFragment and an android Pair; each call casts its input to
 * String and returns the fragment's _lambda$save$300 given the stored pair and that string.
 */
package com.brivivel.android.app.fragments.settings;

import android.util.Pair;

import rx.functions.Func1;

final class BadgePanelFragment$$Lambda$26 implements Func1 {
    private final BadgePanelFragment arg$1;
    /**
     * Raw Pair type: its element types are not checked here, only by the fragment method that
     * reads them.
     */
    private final Pair arg$2;

    private BadgePanelFragment$$Lambda$26(BadgePanelFragment badgePanelFragment, Pair pair) {
        this.arg$1 = badgePanelFragment;
        this.arg$2 = pair;
    }

    public static Func1 lambdaFactory$(BadgePanelFragment badgePanelFragment, Pair pair) {
        return new BadgePanelFragment$$Lambda$26(badgePanelFragment, pair);
    }

    @Override
    public Object call(Object obj) {
        return this.arg$1._lambda$save$300(this.arg$2, (String) obj);
    }
}
