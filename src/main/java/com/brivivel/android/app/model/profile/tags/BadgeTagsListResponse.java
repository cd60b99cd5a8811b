package com.brivivel.android.app.model.profile.tags;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

/**
 * Reply of badgeTagsList: all tags of the event.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class BadgeTagsListResponse {
    public List<BadgeTag> items;
}
