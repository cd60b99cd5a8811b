/*
 * Inflates a banner and fills its background colour, icon, title and optional date line from the
 * app's appearance or from an event card, or resets it to a placeholder look. Each setter
 * overwrites the background, icon and title, so the last call decides what is shown. Icons load
 * through Picasso, or fall back to a placeholder image when there is no URL.
 */
package com.brivivel.android.app.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivivel.android.app.model.config.AppConfigDetails;
import com.brivivel.android.app.model.events.EventCard;
import com.brivivel.android.app.utils.Utils;
import com.brivivel.confg1yg6x.R;
import com.squareup.picasso.Picasso;

import org.threeten.bp.format.DateTimeFormatter;

/**
 * The banner above an event's or app's content: its colour, icon, name and (for an event) its
 * dates.
 */
public class HeaderView extends FrameLayout {

    /**
     * ofPattern without a locale takes month abbreviations from the default locale.
     */
    private static final DateTimeFormatter DATE_FORMAT = DateTimeFormatter.ofPattern("d MMM yyyy");

    private final ImageView iconView;
    private final TextView titleView;
    private final TextView datesView;

    public HeaderView(Context context) {
        this(context, null);
    }

    public HeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Attaches the inflated views to this frame. The three lookups below rely on those ids
        // existing in the layout.
        LayoutInflater.from(context).inflate(R.layout.view_header, this, true);
        iconView = (ImageView) findViewById(R.id.header_icon);
        titleView = (TextView) findViewById(R.id.header_title);
        datesView = (TextView) findViewById(R.id.header_dates);
    }

    /** The app's own look: its colour ("#rrggbb"), logo and label. */
    public void setApperence(AppConfigDetails.Appearance appearance) {
        // Color.parseColor throws IllegalArgumentException for a string it cannot parse, so a
        // malformed colour fails here.
        setBackgroundColor(Color.parseColor(appearance.color));
        loadIcon(appearance.logo);
        titleView.setText(appearance.label);
        // The app's look has no dates, so the date line is hidden instead of keeping an event's
        // old dates.
        datesView.setVisibility(View.GONE);
    }

    public void setEventCard(EventCard card, int color) {
        setBackgroundColor(color);
        loadIcon(Utils.nullSafe(() -> card.icon.url));
        titleView.setText(card.name);
        Utils.setValueOrHide(formatDates(card), datesView);
    }

    /** "12 May 2016 – 14 May 2016", one date for a one-day event, null without a start date. */
    public static String formatDates(EventCard card) {
        // An end date without a start date is ignored, and the result is null.
        if (card.startDate == null) {
            return null;
        }
        String dates = card.startDate.format(DATE_FORMAT);
        // Equal start and end, for example 12 May and 12 May, give "12 May 2016" alone.
        if (card.endDate != null && !card.endDate.equals(card.startDate)) {
            dates += " – " + card.endDate.format(DATE_FORMAT);
        }
        return dates;
    }

    /**
     * Resets all four parts, including the background, so no leftover from an earlier card
     * remains.
     */
    public void showPlaceholder() {
        setBackgroundResource(R.drawable.header_placeholder);
        iconView.setImageResource(R.drawable.ic_event_placeholder);
        titleView.setText(null);
        datesView.setVisibility(View.GONE);
    }

    private void loadIcon(String url) {
        // A null or empty URL sets the placeholder directly and makes no Picasso request.
        if (TextUtils.isEmpty(url)) {
            iconView.setImageResource(R.drawable.ic_event_placeholder);
        } else {
            Picasso.with(getContext()).load(url).placeholder(R.drawable.ic_event_placeholder).into(iconView);
        }
    }
}
