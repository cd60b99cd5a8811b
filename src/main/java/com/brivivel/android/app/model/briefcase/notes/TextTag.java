/*
 * A note tag made only of a title, with type fixed to "text-tag".
 */
package com.brivivel.android.app.model.briefcase.notes;

/**
 * A free-text tag.
 */
public class TextTag extends NoteTag {
    public static final String TYPE = "text-tag";

    public TextTag() {
    }

    public TextTag(String title) {
        super(TYPE, title);
    }
}
