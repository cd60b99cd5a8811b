package com.brivivel.android.app.model.briefcase.notes;

import com.brivivel.android.app.data.Identifiable;

/**
 * A guide item a note can be tagged with.
 */
public interface Taggable extends Identifiable {
}
