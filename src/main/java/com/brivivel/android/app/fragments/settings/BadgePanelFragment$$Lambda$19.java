/*
 * Static RxJava Func1 that casts its input to BadgeTag and returns whatever
 * BadgePanelFragment._lambda$updateSelectedTags$294 yields.
 */
package com.brivivel.android.app.fragments.settings;

import com.brivivel.android.app.model.profile.tags.BadgeTag;

import rx.functions.Func1;

final class BadgePanelFragment$$Lambda$19 implements Func1 {
    /**
     * It holds no state, so a single shared instance is handed to every caller.
     */
    private static final BadgePanelFragment$$Lambda$19 instance = new BadgePanelFragment$$Lambda$19();

    private BadgePanelFragment$$Lambda$19() {
    }

    public static Func1 lambdaFactory$() {
        return instance;
    }

    @Override
    public Object call(Object obj) {
        return BadgePanelFragment._lambda$updateSelectedTags$294((BadgeTag) obj);
    }
}
