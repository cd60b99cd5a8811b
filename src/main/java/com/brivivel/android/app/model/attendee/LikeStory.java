package com.brivivel.android.app.model.attendee;

/**
 * Someone liked my post ({@code entry.object} is that post).
 */
public class LikeStory extends AbstractStory {
}
