/*
 * Holds a user note's text and tags as a briefcase; unlike the other briefcase types its id is
 * random, so each note constructed is a separate record.
 */
package com.brivivel.android.app.model.briefcase.notes;

import com.brivivel.android.app.model.briefcase.Briefcase;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;
import java.util.UUID;

/**
 * A note written by the user, with its tags.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class NoteBriefcase extends Briefcase {
    public static final String TYPE = "note";

    public NoteAttrs attrs;

    public NoteBriefcase() {
    }

    public NoteBriefcase(String event, String text, List<NoteTag> tags) {
        // The id is "note_" plus a random UUID, so two notes with the same text still get two
        // different ids.
        super(TYPE, TYPE + "_" + UUID.randomUUID(), event);
        attrs = new NoteAttrs();
        attrs.text = text;
        attrs.tags = tags;
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class NoteAttrs {
        /**
         * The constructor never sets title; only parsing fills it.
         */
        public String title;
        public String text;
        public List<NoteTag> tags;
    }
}
