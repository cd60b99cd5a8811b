/*
 * Lists event cards by name, and each row's leave button hands its tuple to the onLeave action
 * given at construction. swap replaces the list and redraws it; a tap on the row itself is not
 * handled here.
 */
package com.brivivel.android.app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brivivel.android.app.providers.ReactiveDataFacade;
import com.brivivel.confg1yg6x.R;

import java.util.ArrayList;
import java.util.List;

import rx.functions.Action1;

/**
 * The menu's rows of my checked-in events; each row's leave button reports its event.
 */
public class MenuEventAdapter extends BaseAdapter {

    private final Context context;
    private final Action1<ReactiveDataFacade.EventCardTuple> onLeave;
    /**
     * Starts empty so the list can be shown before the first swap.
     */
    private List<ReactiveDataFacade.EventCardTuple> tuples = new ArrayList<>();

    public MenuEventAdapter(Context context, Action1<ReactiveDataFacade.EventCardTuple> onLeave) {
        this.context = context;
        this.onLeave = onLeave;
    }

    /**
     * Stores the caller's list without copying it; the list must not be null, because getCount
     * reads its size.
     */
    public void swap(List<ReactiveDataFacade.EventCardTuple> tuples) {
        this.tuples = tuples;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return tuples.size();
    }

    @Override
    public ReactiveDataFacade.EventCardTuple getItem(int position) {
        return tuples.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_item_menu_event, parent, false);
        }
        final ReactiveDataFacade.EventCardTuple tuple = getItem(position);
        ((TextView) convertView.findViewById(R.id.menu_event_name)).setText(tuple.second.name);
        // Reset on each bind so the button of a recycled row reports the tuple now shown, not an
        // earlier one.
        convertView.findViewById(R.id.menu_event_leave).setOnClickListener(v -> onLeave.call(tuple));
        return convertView;
    }
}
