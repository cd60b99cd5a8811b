/*
 * A document attached to an item: its title, link, MIME type and a priority; the title doubles as
 * its sort name.
 */
package com.brivivel.android.app.model.features.items;

import com.brivivel.android.app.data.Identifiable;
import com.brivivel.android.app.model.features.HasPriority;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A document attached to an item.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class FileItem implements Identifiable, HasPriority {
    public String id;
    public String title;
    public String url;
    public String mimeType;
    public int priority;

    @Override
    public String getId() {
        return id;
    }

    @Override
    public int getPriority() {
        return priority;
    }

    /**
     * Jackson ignores this getter, so serializing does not write a derived sortName property.
     */
    @Override
    @JsonIgnore
    public String getSortName() {
        return title;
    }
}
