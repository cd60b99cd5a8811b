/*
 * Base of the tags attached to a note: Jackson reads the existing "type" property to choose
 * TextTag or ObjectTag when parsing, and each subclass constructor stores that same type string so
 * a tag written out parses back as the same subclass.
 */
package com.brivivel.android.app.model.briefcase.notes;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

/**
 * A tag on a note: free text ("text-tag") or a guide object ("object-tag").
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.EXISTING_PROPERTY,
        property = "type", visible = true)
@JsonSubTypes({
        @JsonSubTypes.Type(value = TextTag.class, name = TextTag.TYPE),
        @JsonSubTypes.Type(value = ObjectTag.class, name = ObjectTag.TYPE)
})
public abstract class NoteTag {
    public String type;
    public String title;

    protected NoteTag() {
    }

    // Subclasses pass their TYPE constant here, which must equal the name registered for them
    // above.
    protected NoteTag(String type, String title) {
        this.type = type;
        this.title = title;
    }

    public String getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }
}
