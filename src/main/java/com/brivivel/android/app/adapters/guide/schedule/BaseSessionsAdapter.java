/*
 * RecyclerView adapter that turns a session list into rows. setItems walks the sessions in order
 * and inserts a header string before each session whose header differs from the previous
 * session's. getItemViewType, onCreateViewHolder and onBindViewHolder tell the two kinds apart by
 * whether a row is a Session. Subclasses only supply getHeader, and setShowHeaders rebuilds the
 * rows from the last list given. The two-argument onBindViewHolder binds the reminder through the
 * controller, while the three-argument form lets a caller bind it another way.
 */
package com.brivivel.android.app.adapters.guide.schedule;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brivivel.android.app.activities.base.BaseAppActivity;
import com.brivivel.android.app.model.features.items.Session;
import com.brivivel.android.app.utils.Utils;
import com.brivivel.android.app.widget.controller.SessionReminderController;
import com.brivivel.confg1yg6x.R;

import java.util.ArrayList;
import java.util.List;

import rx.functions.Action1;

/**
 * Session rows, optionally split by header rows (see {@link #getHeader(Session)}). Each session row
 * gets its reminder toggle bound by the {@link SessionReminderController}.
 */
public abstract class BaseSessionsAdapter extends RecyclerView.Adapter<BaseSessionsAdapter.SessionsAdapterViewHolder> {

    public static final int TYPE_SESSION = 0;
    public static final int TYPE_HEADER = 1;

    public interface OnSessionClickListener {
        void onSessionClick(Session session, int position);
    }

    protected final Context context;
    private final SessionReminderController reminderController;
    private OnSessionClickListener sessionClickListener;
    /**
     * On by default; when off, setItems treats every header as null, so only session rows are
     * built.
     */
    private boolean showHeaders = true;
    /**
     * Kept so that setShowHeaders can rebuild the rows without being handed the list again.
     */
    private List<Session> sessions = new ArrayList<>();
    /**
     * Holds a String for each header and a Session for each session, in display order.
     */
    private final List<Object> rows = new ArrayList<>();

    public BaseSessionsAdapter(Context context, SessionReminderController reminderController) {
        this.context = context;
        this.reminderController = reminderController;
    }

    /**
     * Header text of the group a session belongs to; null for none.
     */
    protected abstract String getHeader(Session session);

    public void setSessionClickListener(OnSessionClickListener listener) {
        this.sessionClickListener = listener;
    }

    public void setShowHeaders(boolean showHeaders) {
        this.showHeaders = showHeaders;
        setItems(sessions);
    }

    public void setItems(List<Session> items) {
        sessions = Utils.emptyIfNull(items);
        rows.clear();
        String lastHeader = null;
        for (Session session : sessions) {
            final String header = showHeaders ? getHeader(session) : null;
            // Headers are compared only with the previous session's header, so equal headers that
            // are not adjacent each get a row. For example, Mon, Mon, Tue, Mon gives header, s1,
            // s2, header, s3, header, s4, which is 7 rows. A null header adds no row but still
            // resets lastHeader.
            if (header != null && !header.equals(lastHeader)) {
                rows.add(header);
            }
            lastHeader = header;
            rows.add(session);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return rows.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Anything that is not a Session is a header string.
        return rows.get(position) instanceof Session ? TYPE_SESSION : TYPE_HEADER;
    }

    @Override
    public SessionsAdapterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Header rows only use titleTextView, so title_text_view is the one id the header layout
        // needs.
        final int layout = viewType == TYPE_HEADER
                ? R.layout.adapter_item_session_header : R.layout.adapter_item_session;
        return new SessionsAdapterViewHolder(
                LayoutInflater.from(parent.getContext()).inflate(layout, parent, false));
    }

    @Override
    public void onBindViewHolder(SessionsAdapterViewHolder holder, int position) {
        // The context is cast to BaseAppActivity here, so the adapter must be built with such an
        // activity when this form is used.
        onBindViewHolder(holder, position,
                session -> reminderController.bind(session, holder.itemView, (BaseAppActivity) context));
    }

    /**
     * Binds the row and hands its session to bindReminder; header rows only get their text.
     */
    public void onBindViewHolder(SessionsAdapterViewHolder holder, int position, Action1<Session> bindReminder) {
        final Object row = rows.get(position);
        // Non-session rows are the header strings added by setItems.
        if (!(row instanceof Session)) {
            holder.titleTextView.setText((String) row);
            return;
        }
        final Session session = (Session) row;
        holder.titleTextView.setText(session.title);
        // Start and end are joined as "start - end", each formatted by Utils.formatLocalTime.
        holder.timeTextView.setText(String.format("%s - %s",
                Utils.formatLocalTime(context, session.startTime),
                Utils.formatLocalTime(context, session.endTime)));
        Utils.setValueOrHide(session.location, holder.placeTextView);
        holder.itemView.setOnClickListener(v -> {
            if (sessionClickListener != null) {
                // The position is read at tap time and counts header rows, so it is a row index,
                // not an index into the session list. It is NO_POSITION (-1) if the row has been
                // removed.
                sessionClickListener.onSessionClick(session, holder.getAdapterPosition());
            }
        });
        // Runs last, after the row's text and click listener are set.
        bindReminder.call(session);
    }

    public static class SessionsAdapterViewHolder extends RecyclerView.ViewHolder {
        final TextView titleTextView;
        final TextView timeTextView;
        final TextView placeTextView;

        public SessionsAdapterViewHolder(View itemView) {
            super(itemView);
            titleTextView = (TextView) itemView.findViewById(R.id.title_text_view);
            timeTextView = (TextView) itemView.findViewById(R.id.time_text_view);
            placeTextView = (TextView) itemView.findViewById(R.id.place_text_view);
        }
    }
}
