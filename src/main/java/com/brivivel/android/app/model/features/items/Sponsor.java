package com.brivivel.android.app.model.features.items;


/**
 * A sponsor; {@code level} is its sponsorship level (e.g. "Gold").
 */
public class Sponsor extends ContactItem {
    public static final Creator<Sponsor> CREATOR = com.brivivel.android.app.model.json.JsonParcel.creator(Sponsor.class);

    public String level;
}
