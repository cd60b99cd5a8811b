/*
 * Session list with no headers. getHeader returns null for each session, so
 * BaseSessionsAdapter.setItems adds only session rows, whatever setShowHeaders says.
 */
package com.brivivel.android.app.adapters.guide.schedule;

import android.content.Context;

import com.brivivel.android.app.model.features.items.Session;
import com.brivivel.android.app.widget.controller.SessionReminderController;

/**
 * The sessions of one day, in the order given, without headers.
 */
public class SessionsRecyclerAdapter extends BaseSessionsAdapter {

    public SessionsRecyclerAdapter(Context context, SessionReminderController reminderController) {
        super(context, reminderController);
    }

    @Override
    protected String getHeader(Session session) {
        return null;
    }
}
