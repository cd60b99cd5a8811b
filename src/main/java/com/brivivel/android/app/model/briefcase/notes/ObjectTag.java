package com.brivivel.android.app.model.briefcase.notes;

import com.brivivel.android.app.data.Identifiable;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A tag that points at a guide object (session, speaker, place, attendee...).
 */
public class ObjectTag extends NoteTag {
    public static final String TYPE = "object-tag";

    public TaggedObject object;

    public ObjectTag() {
    }

    public ObjectTag(String title, TaggedObject object) {
        super(TYPE, title);
        this.object = object;
    }

    /**
     * The reference to the tagged object: its id and type, its feature and its event.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class TaggedObject implements Identifiable {
        public String id;
        public String type;
        public String featureId;
        public String event;

        public TaggedObject() {
        }

        public TaggedObject(String id, String type, String featureId, String event) {
            this.id = id;
            this.type = type;
            this.featureId = featureId;
            this.event = event;
        }

        @Override
        public String getId() {
            return id;
        }
    }
}
