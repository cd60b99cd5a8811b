/*
 * Stateless RxJava Func1 that casts its input to BadgeTag and returns
 * BadgePanelFragment._lambda$null$281 applied to it.
 */
package com.brivivel.android.app.fragments.settings;

import com.brivivel.android.app.model.profile.tags.BadgeTag;

import rx.functions.Func1;

final class BadgePanelFragment$$Lambda$32 implements Func1 {
    /**
     * The single instance is created once when the class loads and is shared by every caller.
     */
    private static final BadgePanelFragment$$Lambda$32 instance = new BadgePanelFragment$$Lambda$32();

    private BadgePanelFragment$$Lambda$32() {
    }

    public static Func1 lambdaFactory$() {
        return instance;
    }

    @Override
    public Object call(Object obj) {
        return BadgePanelFragment._lambda$null$281((BadgeTag) obj);
    }
}
