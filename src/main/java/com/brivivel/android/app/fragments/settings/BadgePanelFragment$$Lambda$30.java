/*
 * RxJava Func1 holding a Profile; each call casts its input to Void and returns
 * BadgePanelFragment._lambda$null$288 given the stored profile and that value.
 */
package com.brivivel.android.app.fragments.settings;

import com.brivivel.android.app.model.profile.Profile;

import rx.functions.Func1;

final class BadgePanelFragment$$Lambda$30 implements Func1 {
    private final Profile arg$1;

    private BadgePanelFragment$$Lambda$30(Profile profile) {
        this.arg$1 = profile;
    }

    public static Func1 lambdaFactory$(Profile profile) {
        return new BadgePanelFragment$$Lambda$30(profile);
    }

    @Override
    public Object call(Object obj) {
        // In ordinary use a Void argument can only be null, so the result depends on the captured
        // profile.
        return BadgePanelFragment._lambda$null$288(this.arg$1, (Void) obj);
    }
}
