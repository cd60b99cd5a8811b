package com.brivivel.android.app.adapters.guide.schedule;

import android.content.Context;

import com.brivivel.android.app.model.features.items.Session;
import com.brivivel.android.app.widget.controller.SessionReminderController;

import org.threeten.bp.format.DateTimeFormatter;

/**
 * Sessions of several days (my schedule, a speaker's sessions, bookmarks), with a header row for
 * each day unless headers are turned off.
 */
public class PersonalScheduleAdapter extends BaseSessionsAdapter {

    private static final DateTimeFormatter DAY_FORMAT = DateTimeFormatter.ofPattern("EEEE, d MMMM");

    public PersonalScheduleAdapter(Context context, SessionReminderController reminderController) {
        super(context, reminderController);
    }

    @Override
    protected String getHeader(Session session) {
        return session.startTime == null ? null : session.startTime.format(DAY_FORMAT);
    }
}
