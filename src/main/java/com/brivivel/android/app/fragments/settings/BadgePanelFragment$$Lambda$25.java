/*
 * RxJava Func0 holding a BadgePanelFragment and a Uri; calling it runs the fragment's
 * _lambda$downloadImage$299 with that Uri and returns the result.
 */
package com.brivivel.android.app.fragments.settings;

import android.net.Uri;

import rx.functions.Func0;

final class BadgePanelFragment$$Lambda$25 implements Func0 {
    private final BadgePanelFragment arg$1;
    private final Uri arg$2;

    private BadgePanelFragment$$Lambda$25(BadgePanelFragment badgePanelFragment, Uri uri) {
        this.arg$1 = badgePanelFragment;
        this.arg$2 = uri;
    }

    public static Func0 lambdaFactory$(BadgePanelFragment badgePanelFragment, Uri uri) {
        return new BadgePanelFragment$$Lambda$25(badgePanelFragment, uri);
    }

    @Override
    public Object call() {
        // Nothing is computed until call runs, so the work happens each time call is invoked, not
        // when the factory is used.
        return this.arg$1._lambda$downloadImage$299(this.arg$2);
    }
}
