/*
 * No-argument RxJava Action0 holding a BadgePanelFragment and a Bundle; calling it passes that
 * bundle to the fragment's _lambda$onSaveInstanceState$280.
 */
package com.brivivel.android.app.fragments.settings;

import android.os.Bundle;

import rx.functions.Action0;

final class BadgePanelFragment$$Lambda$6 implements Action0 {
    private final BadgePanelFragment arg$1;
    private final Bundle arg$2;

    private BadgePanelFragment$$Lambda$6(BadgePanelFragment badgePanelFragment, Bundle bundle) {
        this.arg$1 = badgePanelFragment;
        // The reference is stored without copying, so the method works on the very Bundle the
        // caller handed to the factory, whenever call runs.
        this.arg$2 = bundle;
    }

    public static Action0 lambdaFactory$(BadgePanelFragment badgePanelFragment, Bundle bundle) {
        return new BadgePanelFragment$$Lambda$6(badgePanelFragment, bundle);
    }

    @Override
    public void call() {
        this.arg$1._lambda$onSaveInstanceState$280(this.arg$2);
    }
}
