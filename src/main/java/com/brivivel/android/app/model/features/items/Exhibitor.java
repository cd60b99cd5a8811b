package com.brivivel.android.app.model.features.items;


/**
 * An exhibitor; {@code booth} is the booth label shown with it.
 */
public class Exhibitor extends ContactItem {
    public static final Creator<Exhibitor> CREATOR = com.brivivel.android.app.model.json.JsonParcel.creator(Exhibitor.class);

    public String booth;
}
