package com.brivivel.android.app.model.timeline;

import com.brivivel.android.app.model.AttendeeActivityItem;
import com.brivivel.android.app.model.attendee.Attendee;
import com.brivivel.android.app.model.profile.Badge;
import com.brivivel.android.app.model.timeline.attachment.Mention;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;
import java.util.Map;

import rx.functions.Func1;

/**
 * A post or photo by an attendee. {@code attrs} holds "text" and, for photos, "image" (url).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class UserTimelineContent extends AbstractTimeLineContentItem implements AttendeeActivityItem {
    public static final String TYPE_POST = "post";
    public static final String TYPE_PHOTO = "photo";

    public Attendee owner;
    public Map<String, String> attrs;
    public List<Mention> attachments;
    public int likesCount;
    public int repliesCount;
    public boolean isLiked;

    /**
     * Replaces the owner's badge with the one the mapper gives for the owner.
     */
    public void replaceBadge(Func1<Attendee, Badge> badgeMapper) {
        if (owner != null) {
            owner.badge = badgeMapper.call(owner);
        }
    }
}
