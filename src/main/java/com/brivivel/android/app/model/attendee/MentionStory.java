package com.brivivel.android.app.model.attendee;

/**
 * I was mentioned in a post ({@code entry.target} is that post).
 */
public class MentionStory extends AbstractStory {
}
