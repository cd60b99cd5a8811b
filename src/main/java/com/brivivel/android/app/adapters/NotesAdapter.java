/*
 * Shows notes with title, text and tags, grouped under a date header per calendar day through the
 * sticky headers library, and marks selected rows as activated. Taps and long taps reach an
 * optional listener as positions, and it can call toggleSelection or removeSelection; each of
 * these redraws all rows. The selection is keyed by position, not by note, so it stays on the same
 * positions if the list changes underneath.
 */
package com.brivivel.android.app.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brivivel.android.app.model.briefcase.notes.NoteBriefcase;
import com.brivivel.android.app.model.briefcase.notes.NoteTag;
import com.brivivel.confg1yg6x.R;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

/**
 * Notes under a header per day, with a selection of rows kept by position.
 */
public class NotesAdapter extends BaseAdapter implements StickyListHeadersAdapter {

    public interface OnNoteClickListener {
        void onNoteItemClick(int position);

        void onNoteItemLongClick(int position);
    }

    private final Context context;
    private final List<NoteBriefcase> items;
    /**
     * Holds true for each selected position. Deselected positions are deleted rather than set to
     * false, so size() equals the selected count.
     */
    private final SparseBooleanArray selectedIds = new SparseBooleanArray();
    private boolean hideBottomLine;
    private OnNoteClickListener onNoteClickListener;

    public NotesAdapter(Context context, List<NoteBriefcase> items) {
        this.context = context;
        this.items = items;
    }

    /** Hides the line under the last note. */
    public void setHideBottomLine(boolean hideBottomLine) {
        this.hideBottomLine = hideBottomLine;
    }

    public void setOnNoteClickListener(OnNoteClickListener onNoteClickListener) {
        this.onNoteClickListener = onNoteClickListener;
    }

    public List<NoteBriefcase> getItems() {
        return items;
    }

    public void toggleSelection(int position) {
        if (selectedIds.get(position)) {
            selectedIds.delete(position);
        } else {
            selectedIds.put(position, true);
        }
        notifyDataSetChanged();
    }

    public void removeSelection() {
        selectedIds.clear();
        notifyDataSetChanged();
    }

    public int getSelectedCount() {
        return selectedIds.size();
    }

    public SparseBooleanArray getSelectedIds() {
        return selectedIds;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.adapter_item_note, parent, false);
        NoteBriefcase note = items.get(position);
        // A note without attrs is drawn from a fresh NoteAttrs, so the fields below can be read
        // without a null check on attrs.
        NoteBriefcase.NoteAttrs attrs = note.attrs != null ? note.attrs : new NoteBriefcase.NoteAttrs();

        TextView titleView = (TextView) view.findViewById(R.id.title_text_view);
        titleView.setText(attrs.title);
        titleView.setVisibility(TextUtils.isEmpty(attrs.title) ? View.GONE : View.VISIBLE);
        ((TextView) view.findViewById(R.id.text_view)).setText(attrs.text);
        TextView tagsView = (TextView) view.findViewById(R.id.tags_text_view);
        tagsView.setText(tagTitles(attrs.tags));
        tagsView.setVisibility(attrs.tags == null || attrs.tags.isEmpty() ? View.GONE : View.VISIBLE);
        // Only the last row can lose its bottom line, and only after setHideBottomLine(true);
        // setting that flag does not redraw on its own.
        view.findViewById(R.id.bottom_line).setVisibility(
                hideBottomLine && position == items.size() - 1 ? View.GONE : View.VISIBLE);
        // The activated state gives the selected look; it is set on every bind so that recycled
        // rows do not keep it.
        view.setActivated(selectedIds.get(position));

        view.setOnClickListener(v -> {
            if (onNoteClickListener != null) {
                onNoteClickListener.onNoteItemClick(position);
            }
        });
        view.setOnLongClickListener(v -> {
            if (onNoteClickListener != null) {
                onNoteClickListener.onNoteItemLongClick(position);
            }
            // Returning true consumes the long press, so no click follows it.
            return true;
        });
        return view;
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        TextView view = (TextView) (convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.adapter_item_note_header, parent, false));
        // The header shows the date of the note at this position, in the medium style of the
        // default locale.
        view.setText(DateFormat.getDateInstance(DateFormat.MEDIUM).format(new Date(items.get(position).timestamp)));
        return view;
    }

    /** One header per calendar day. */
    @Override
    public long getHeaderId(int position) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(items.get(position).timestamp);
        // year * 1000 + day of year gives one id per day, because a day of year never exceeds 366:
        // day 33 of year Y gives Y*1000 + 33. Rows with equal ids share a header, and the default
        // time zone decides which day a timestamp falls on.
        return calendar.get(Calendar.YEAR) * 1000L + calendar.get(Calendar.DAY_OF_YEAR);
    }

    /** The titles of the tags, comma separated. */
    public static String tagTitles(List<NoteTag> tags) {
        List<String> titles = new ArrayList<>();
        if (tags != null) {
            for (NoteTag tag : tags) {
                titles.add(tag.getTitle());
            }
        }
        return TextUtils.join(", ", titles);
    }
}
