/*
 * Exposes a BadgePanelFragment as an RxJava Func1 that casts its input to Badge and returns the
 * result of that fragment's _lambda$onCreate$276.
 */
package com.brivivel.android.app.fragments.settings;

import com.brivivel.android.app.model.profile.Badge;

import rx.functions.Func1;

final class BadgePanelFragment$$Lambda$2 implements Func1 {
    private final BadgePanelFragment arg$1;

    private BadgePanelFragment$$Lambda$2(BadgePanelFragment badgePanelFragment) {
        this.arg$1 = badgePanelFragment;
    }

    public static Func1 lambdaFactory$(BadgePanelFragment badgePanelFragment) {
        return new BadgePanelFragment$$Lambda$2(badgePanelFragment);
    }

    @Override
    public Object call(Object obj) {
        // A non-Badge input fails here with ClassCastException before the fragment method runs.
        return this.arg$1._lambda$onCreate$276((Badge) obj);
    }
}
