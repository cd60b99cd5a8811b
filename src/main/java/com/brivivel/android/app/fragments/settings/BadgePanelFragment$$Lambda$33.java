/*
 * RxJava Func1 holding a String; each call casts its input to Badge and returns
 * BadgePanelFragment._lambda$null$274 given that string and the badge.
 */
package com.brivivel.android.app.fragments.settings;

import com.brivivel.android.app.model.profile.Badge;

import rx.functions.Func1;

final class BadgePanelFragment$$Lambda$33 implements Func1 {
    private final String arg$1;

    private BadgePanelFragment$$Lambda$33(String str) {
        this.arg$1 = str;
    }

    /**
     * The string is fixed per instance, so each distinct value needs a new Func1.
     */
    public static Func1 lambdaFactory$(String str) {
        return new BadgePanelFragment$$Lambda$33(str);
    }

    @Override
    public Object call(Object obj) {
        return BadgePanelFragment._lambda$null$274(this.arg$1, (Badge) obj);
    }
}
