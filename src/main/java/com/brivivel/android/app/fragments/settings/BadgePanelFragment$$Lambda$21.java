/*
 * RxJava Func1 bound to a BadgePanelFragment that casts its input to a byte array and returns the
 * fragment's _lambda$showAndUploadImage$296 result.
 */
package com.brivivel.android.app.fragments.settings;

import rx.functions.Func1;

final class BadgePanelFragment$$Lambda$21 implements Func1 {
    private final BadgePanelFragment arg$1;

    private BadgePanelFragment$$Lambda$21(BadgePanelFragment badgePanelFragment) {
        this.arg$1 = badgePanelFragment;
    }

    public static Func1 lambdaFactory$(BadgePanelFragment badgePanelFragment) {
        return new BadgePanelFragment$$Lambda$21(badgePanelFragment);
    }

    @Override
    public Object call(Object obj) {
        // A null input passes the cast unchanged and reaches the fragment method as null.
        return this.arg$1._lambda$showAndUploadImage$296((byte[]) obj);
    }
}
