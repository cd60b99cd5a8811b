/*
 * Stateless RxJava Func1 that casts its input to BadgeTagsListResponse and returns
 * BadgePanelFragment._lambda$onViewCreated$282 applied to it.
 */
package com.brivivel.android.app.fragments.settings;

import com.brivivel.android.app.model.profile.tags.BadgeTagsListResponse;

import rx.functions.Func1;

final class BadgePanelFragment$$Lambda$7 implements Func1 {
    /**
     * Nothing is captured, so one static instance serves every caller.
     */
    private static final BadgePanelFragment$$Lambda$7 instance = new BadgePanelFragment$$Lambda$7();

    private BadgePanelFragment$$Lambda$7() {
    }

    public static Func1 lambdaFactory$() {
        return instance;
    }

    @Override
    public Object call(Object obj) {
        return BadgePanelFragment._lambda$onViewCreated$282((BadgeTagsListResponse) obj);
    }
}
