package com.brivivel.android.app.widget.controller;

import android.view.View;
import android.widget.Toast;

import com.brivivel.android.app.activities.base.BaseAppActivity;
import com.brivivel.android.app.dagger.AppStageScope;
import com.brivivel.android.app.dagger.annotations.BriefcaseEventId;
import com.brivivel.android.app.model.briefcase.ScheduleBriefcase;
import com.brivivel.android.app.model.features.items.Session;
import com.brivivel.android.app.persistance.BriefcaseHelper;
import com.brivivel.android.app.providers.ReminderHelper;
import com.brivivel.confg1yg6x.R;

import javax.inject.Inject;

/**
 * The reminder toggle of a session row: a session with a reminder is in my schedule (a visible
 * ScheduleBriefcase) and has an alarm {@link ReminderHelper#REMINDER_IN_MINUTES} before its start.
 */
@AppStageScope
public class SessionReminderController {

    private final BriefcaseHelper briefcaseHelper;
    private final ReminderHelper reminderHelper;
    private final String briefcaseEventId;

    @Inject
    public SessionReminderController(BriefcaseHelper briefcaseHelper, ReminderHelper reminderHelper,
                                     @BriefcaseEventId String briefcaseEventId) {
        this.briefcaseHelper = briefcaseHelper;
        this.reminderHelper = reminderHelper;
        this.briefcaseEventId = briefcaseEventId;
    }

    /**
     * Re-reads the stored briefcases, so rows bound next show the current state.
     */
    public void updateSessions() {
        briefcaseHelper.loadFromStorage();
    }

    public boolean hasReminder(Session session) {
        return briefcaseHelper.isInMySchedule(session);
    }

    /**
     * Shows the session's state on the row's reminder_button and toggles it on click.
     */
    public void bind(Session session, View rowView, BaseAppActivity activity) {
        final View button = rowView.findViewById(R.id.reminder_button);
        if (button == null) {
            return;
        }
        button.setSelected(hasReminder(session));
        button.setOnClickListener(v -> {
            final boolean on = !hasReminder(session);
            setReminder(session, on);
            v.setSelected(on);
            Toast.makeText(activity, on ? activity.getString(R.string.reminder_set_d_minutes,
                    ReminderHelper.REMINDER_IN_MINUTES) : activity.getString(R.string.reminder_removed),
                    Toast.LENGTH_SHORT).show();
        });
    }

    /**
     * Adds the session to my schedule with an alarm, or removes both.
     */
    public void setReminder(Session session, boolean on) {
        ScheduleBriefcase briefcase = null;
        for (ScheduleBriefcase sb : briefcaseHelper.getBriefcasesByType(ScheduleBriefcase.class)) {
            if (session.id.equals(sb.getItemId())) {
                briefcase = sb;
                break;
            }
        }
        if (briefcase == null) {
            if (!on) {
                reminderHelper.cancelReminder(session);
                return;
            }
            briefcase = new ScheduleBriefcase(briefcaseEventId, session.id);
        }
        briefcase.hidden.status = !on;
        briefcase.timestamp = System.currentTimeMillis();
        briefcaseHelper.saveLocal(briefcase);
        if (on) {
            reminderHelper.setReminder(session);
        } else {
            reminderHelper.cancelReminder(session);
        }
    }
}
