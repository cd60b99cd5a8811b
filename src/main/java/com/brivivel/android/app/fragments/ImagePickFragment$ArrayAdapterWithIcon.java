package com.brivivel.android.app.fragments;

import android.content.Context;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivivel.confg1yg6x.R;

import java.util.List;

/**
 * Dialog rows pairing a label with a drawable resource id, shown in dialog_edit_photo_item.
 */
class ImagePickFragment$ArrayAdapterWithIcon extends ArrayAdapter<Pair<String, Integer>> {

    public ImagePickFragment$ArrayAdapterWithIcon(Context context, List<Pair<String, Integer>> entries) {
        super(context, R.layout.dialog_edit_photo_item, R.id.action_text, entries);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Pair<String, Integer> item = getItem(position);
        // The superclass fills action_text from the pair's toString. The text is then replaced
        // with the pair's label, and the icon is set from its resource id.
        View view = super.getView(position, convertView, parent);
        TextView textView = (TextView) view.findViewById(R.id.action_text);
        textView.setText(item.first);

        ImageView iconView = (ImageView) view.findViewById(R.id.action_icon);
        iconView.setImageResource(item.second);
        return view;
    }
}
