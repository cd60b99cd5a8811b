package com.brivivel.android.app.widget.controller;

import com.brivivel.android.app.dagger.AppStageScope;
import com.brivivel.android.app.dagger.annotations.BriefcaseEventId;
import com.brivivel.android.app.data.Bookmarkable;
import com.brivivel.android.app.data.GuideItem;
import com.brivivel.android.app.model.briefcase.BookmarkableBriefcase;
import com.brivivel.android.app.model.briefcase.FollowBriefcase;
import com.brivivel.android.app.model.briefcase.ScheduleBriefcase;
import com.brivivel.android.app.model.features.items.Session;
import com.brivivel.android.app.persistance.BriefcaseHelper;

import javax.inject.Inject;

/**
 * Bookmarks of the stage's items. A session's bookmark is its place in my schedule (a
 * ScheduleBriefcase; its reminder follows from that); any other item is followed through a
 * FollowBriefcase.
 */
@AppStageScope
public class BookmarkController {

    /** Feature id and target type of attendee bookmarks (the people pseudo-feature). */
    static final String ATTENDEE = "attendee";

    private final BriefcaseHelper briefcaseHelper;
    private final String briefcaseEventId;

    @Inject
    public BookmarkController(BriefcaseHelper briefcaseHelper, @BriefcaseEventId String briefcaseEventId) {
        this.briefcaseHelper = briefcaseHelper;
        this.briefcaseEventId = briefcaseEventId;
    }

    /** Re-reads the stored briefcases, so rows bound next show the current state. */
    public void updateBookmarks() {
        briefcaseHelper.loadFromStorage();
    }

    public boolean isBookmarked(Bookmarkable item) {
        if (item instanceof Session) {
            return briefcaseHelper.isInMySchedule((Session) item);
        }
        return briefcaseHelper.isBookmarked(item);
    }

    /** Bookmarks the item, or hides its bookmark; the change is stored and uploaded. */
    public void toggleBookmark(Bookmarkable item) {
        final boolean session = item instanceof Session;
        final boolean on = !isBookmarked(item);
        BookmarkableBriefcase briefcase = null;
        Class<? extends BookmarkableBriefcase> kind = session ? ScheduleBriefcase.class : FollowBriefcase.class;
        for (BookmarkableBriefcase b : briefcaseHelper.getBriefcasesByType(kind)) {
            if (item.getId().equals(b.getItemId())) {
                briefcase = b;
                break;
            }
        }
        if (briefcase == null) {
            if (session) {
                briefcase = new ScheduleBriefcase(briefcaseEventId, item.getId());
            } else {
                String type = item instanceof GuideItem ? ((GuideItem) item).getType() : ATTENDEE;
                String featureId = item instanceof GuideItem ? ((GuideItem) item).getFeatureId() : ATTENDEE;
                briefcase = new FollowBriefcase(briefcaseEventId, item.getId(), type, featureId);
            }
        }
        briefcase.hidden.status = !on;
        briefcase.timestamp = System.currentTimeMillis();
        briefcaseHelper.saveLocal(briefcase);
    }
}
