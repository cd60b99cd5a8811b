/*
 * Bookmarks a guide item as a briefcase whose id comes from the target id alone, and exposes that
 * target through getItemId for the parent class.
 */
package com.brivivel.android.app.model.briefcase;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A bookmark of an item (attendee, speaker, sponsor, place...).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class FollowBriefcase extends BookmarkableBriefcase {
    public static final String TYPE = "follow";

    public FollowAttrs attrs;

    public FollowBriefcase() {
    }

    public FollowBriefcase(String event, String targetId, String targetType, String featureId) {
        // The id is "follow_<targetId>", so following the same target twice yields the same id;
        // targetType and featureId do not change it.
        super(TYPE, TYPE + "_" + targetId, event);
        attrs = new FollowAttrs();
        attrs.targetId = targetId;
        attrs.targetType = targetType;
        attrs.featureId = featureId;
    }

    @Override
    public String getItemId() {
        // Returns null for a record parsed without attrs instead of throwing.
        return attrs == null ? null : attrs.targetId;
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class FollowAttrs {
        public String targetId;
        public String targetType;
        public String featureId;
    }
}
