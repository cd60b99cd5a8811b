/*
 * A speaker: the contact fields plus position, company and the ids of its sessions; search also
 * looks in position and company.
 */
package com.brivivel.android.app.model.features.items;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.List;

/**
 * A speaker; {@code scheduleSessions} holds the ids of the sessions given.
 */
public class Speaker extends ContactItem {
    public static final Creator<Speaker> CREATOR = com.brivivel.android.app.model.json.JsonParcel.creator(Speaker.class);

    public String position;
    public String company;
    /**
     * Holds session ids, not Session objects.
     */
    public List<String> scheduleSessions;

    @Override
    @JsonIgnore
    public String getSearchText() {
        return join(name, position, company, description);
    }
}
