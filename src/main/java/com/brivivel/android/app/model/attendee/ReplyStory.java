package com.brivivel.android.app.model.attendee;

/**
 * Someone replied to my post ({@code entry.object} is that post).
 */
public class ReplyStory extends AbstractStory {
}
