package com.brivivel.android.app.widget.controller;

import com.brivivel.android.app.dagger.AppStageScope;
import com.brivivel.android.app.dagger.annotations.BriefcaseEventId;
import com.brivivel.android.app.data.Bookmarkable;
import com.brivivel.android.app.data.GuideItem;
import com.brivivel.android.app.model.briefcase.FollowBriefcase;
import com.brivivel.android.app.model.features.items.Session;
import com.brivivel.android.app.persistance.BriefcaseHelper;

import javax.inject.Inject;

/**
 * Bookmarks of the stage's items. A session's bookmark is its place in my schedule (with its
 * reminder); any other item is followed through a FollowBriefcase.
 */
@AppStageScope
public class BookmarkController {

    /** Feature id and target type of attendee bookmarks (the people pseudo-feature). */
    static final String ATTENDEE = "attendee";

    private final BriefcaseHelper briefcaseHelper;
    private final SessionReminderController sessionReminderController;
    private final String briefcaseEventId;

    @Inject
    public BookmarkController(BriefcaseHelper briefcaseHelper,
                              SessionReminderController sessionReminderController,
                              @BriefcaseEventId String briefcaseEventId) {
        this.briefcaseHelper = briefcaseHelper;
        this.sessionReminderController = sessionReminderController;
        this.briefcaseEventId = briefcaseEventId;
    }

    /** Re-reads the stored briefcases, so rows bound next show the current state. */
    public void updateBookmarks() {
        briefcaseHelper.loadFromStorage();
    }

    public boolean isBookmarked(Bookmarkable item) {
        if (item instanceof Session) {
            return sessionReminderController.hasReminder((Session) item);
        }
        return briefcaseHelper.isBookmarked(item);
    }

    public void toggleBookmark(Bookmarkable item) {
        if (item instanceof Session) {
            sessionReminderController.setReminder((Session) item, !isBookmarked(item));
            return;
        }
        FollowBriefcase briefcase = null;
        for (FollowBriefcase fb : briefcaseHelper.getBriefcasesByType(FollowBriefcase.class)) {
            if (item.getId().equals(fb.getItemId())) {
                briefcase = fb;
                break;
            }
        }
        if (briefcase == null) {
            String type = item instanceof GuideItem ? ((GuideItem) item).getType() : ATTENDEE;
            String featureId = item instanceof GuideItem ? ((GuideItem) item).getFeatureId() : ATTENDEE;
            briefcase = new FollowBriefcase(briefcaseEventId, item.getId(), type, featureId);
        } else {
            briefcase.hidden.status = !briefcase.hidden.status;
            briefcase.timestamp = System.currentTimeMillis();
        }
        briefcaseHelper.saveLocal(briefcase);
    }
}
