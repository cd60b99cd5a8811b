/*
 * Shows features as a name and icon per row, in a layout and icon size fixed at construction; the
 * one-argument constructor uses the default row layout with small icons. setData replaces the list
 * and setSelectedIndex moves the highlight, and each call redraws all rows.
 */
package com.brivivel.android.app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivivel.android.app.model.features.base.Feature;
import com.brivivel.android.app.utils.FeaturesUtils;
import com.brivivel.confg1yg6x.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's features as rows (left menu, guide home list) or tiles (guide home grid): icon and
 * name. The selected row is highlighted.
 */
public class FeaturesAdapter extends BaseAdapter {

    private final Context context;
    private final int layoutResId;
    private final boolean largeIcons;
    private List<Feature> features = new ArrayList<>();
    /**
     * -1 marks no row as selected, since positions start at 0.
     */
    private int selectedIndex = -1;

    public FeaturesAdapter(Context context) {
        this(context, R.layout.adapter_item_feature, false);
    }

    public FeaturesAdapter(Context context, int layoutResId, boolean largeIcons) {
        this.context = context;
        this.layoutResId = layoutResId;
        this.largeIcons = largeIcons;
    }

    public void setData(List<Feature> features) {
        // null becomes an empty list so that getCount and getItem never see null.
        this.features = features != null ? features : new ArrayList<>();
        notifyDataSetChanged();
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return features.size();
    }

    @Override
    public Feature getItem(int position) {
        return features.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // All rows share one layout, so any recycled view fits.
        final View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(layoutResId, parent, false);
        final Feature feature = getItem(position);
        ((TextView) view.findViewById(R.id.feature_name)).setText(feature.name);
        ((ImageView) view.findViewById(R.id.feature_icon)).setImageResource(largeIcons
                ? FeaturesUtils.getLargeIconResource(context, feature)
                : FeaturesUtils.getIconResource(context, feature));
        // Set on every bind, so a recycled view never keeps the highlight of a row it showed
        // earlier.
        view.setSelected(position == selectedIndex);
        return view;
    }
}
