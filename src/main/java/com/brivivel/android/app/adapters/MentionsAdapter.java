/*
 * Builds a list adapter over attendees whose rows show getSafeName instead of the text
 * ArrayAdapter takes from toString.
 */
package com.brivivel.android.app.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.brivivel.android.app.model.attendee.Attendee;

import java.util.List;

/**
 * Attendee rows for the mention picker; each row shows the attendee's name.
 */
public class MentionsAdapter {

    public static ListAdapter create(Context context, List<Attendee> attendees) {
        return new ArrayAdapter<Attendee>(context, android.R.layout.simple_list_item_1, attendees) {
            @Override public View getView(int position, View convertView, ViewGroup parent) {
                // The root of simple_list_item_1 is a TextView, so this cast holds; the text the
                // superclass set is then overwritten.
                TextView view = (TextView) super.getView(position, convertView, parent);
                view.setText(getItem(position).getSafeName());
                return view;
            }
        };
    }
}
