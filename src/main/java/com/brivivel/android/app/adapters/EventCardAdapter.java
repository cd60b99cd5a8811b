/*
 * Renders each event card of a caller-supplied list as a row with icon, name, dates and venue, and
 * routes a row tap through the base adapter's onItemClick. The list is kept by reference, so the
 * caller's later changes show once the adapter is told the data changed.
 */
package com.brivivel.android.app.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivivel.android.app.adapters.base.AbstractCustomViewAdapter;
import com.brivivel.android.app.model.events.EventCard;
import com.brivivel.android.app.providers.ReactiveDataFacade;
import com.brivivel.android.app.utils.Utils;
import com.brivivel.android.app.widget.HeaderView;
import com.brivivel.confg1yg6x.R;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * Event rows: icon, name, dates and venue of each event's card. A tap on a row reports its event.
 */
public class EventCardAdapter extends AbstractCustomViewAdapter<ReactiveDataFacade.EventCardTuple> {

    private final List<ReactiveDataFacade.EventCardTuple> tuples;

    public EventCardAdapter(Context context, List<ReactiveDataFacade.EventCardTuple> tuples) {
        super(context);
        this.tuples = tuples;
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
        // Ids are positions, so they do not stay with an event when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_item_event_card, parent, false);
        }
        final ReactiveDataFacade.EventCardTuple tuple = getItem(position);
        // The card is the second element of each tuple; the first is not used here.
        final EventCard card = tuple.second;
        ImageView icon = (ImageView) convertView.findViewById(R.id.event_icon);
        String iconUrl = Utils.nullSafe(() -> card.icon.url);
        // A null or empty url sets the placeholder directly, which also replaces an image left in
        // a recycled row. Otherwise Picasso loads the url and shows the placeholder until the
        // image arrives.
        if (TextUtils.isEmpty(iconUrl)) {
            icon.setImageResource(R.drawable.ic_event_placeholder);
        } else {
            Picasso.with(context).load(iconUrl).placeholder(R.drawable.ic_event_placeholder).into(icon);
        }
        ((TextView) convertView.findViewById(R.id.event_name)).setText(card.name);
        Utils.setValueOrHide(HeaderView.formatDates(card), (TextView) convertView.findViewById(R.id.event_dates));
        Utils.setValueOrHide(card.venue, (TextView) convertView.findViewById(R.id.event_venue));
        // Set on every bind so that a recycled row reports the tuple now at its position, not the
        // one it last showed.
        convertView.setOnClickListener(v -> onItemClick(tuple));
        return convertView;
    }
}
