/*
 * Schedules and cancels per-session reminder alarms by delegating to ReminderReceiver's static
 * methods, passing the injected app id and briefcase event id. updateReminderNotifications reads
 * one application config, walks every ScheduleFeature's days and sessions, sets a reminder for
 * each session the briefcase marks as in my schedule and cancels the rest. Running it again brings
 * the alarms in line with both config and schedule changes.
 */
package com.brivivel.android.app.providers;

import android.content.Context;

import com.brivivel.android.app.dagger.AppStageScope;
import com.brivivel.android.app.dagger.annotations.AppId;
import com.brivivel.android.app.dagger.annotations.BriefcaseEventId;
import com.brivivel.android.app.model.features.guide.ScheduleFeature;
import com.brivivel.android.app.model.features.items.Day;
import com.brivivel.android.app.model.features.items.Session;
import com.brivivel.android.app.persistance.BriefcaseHelper;
import com.brivivel.android.app.receivers.ReminderReceiver;

import javax.inject.Inject;

import timber.log.Timber;

/**
 * Sets and cancels the alarms of session reminders through {@link ReminderReceiver}.
 */
@AppStageScope
public class ReminderHelper {

    /**
     * Lead time in minutes, passed to ReminderReceiver.setAlarm together with each session's start
     * time.
     */
    public static final int REMINDER_IN_MINUTES = 10;

    private final Context context;
    private final String appId;
    private final String briefcaseEventId;
    private final HoustonProvider houstonProvider;
    private final BriefcaseHelper briefcaseHelper;

    @Inject
    public ReminderHelper(Context context, @AppId String appId, @BriefcaseEventId String briefcaseEventId,
                          HoustonProvider houstonProvider, BriefcaseHelper briefcaseHelper) {
        this.context = context;
        this.appId = appId;
        this.briefcaseEventId = briefcaseEventId;
        this.houstonProvider = houstonProvider;
        this.briefcaseHelper = briefcaseHelper;
    }

    public void setReminder(Session session) {
        ReminderReceiver.setAlarm(context, appId, briefcaseEventId, session.id, session.title,
                session.startTime, REMINDER_IN_MINUTES);
    }

    public void cancelReminder(Session session) {
        // Cancellation is keyed by session id alone; title and start time are not needed.
        ReminderReceiver.cancel(context, session.id);
    }

    /**
     * Sets the alarm of every session in my schedule from the current config (times may have
     * changed) and cancels the others.
     */
    public void updateReminderNotifications() {
        // first() takes a single config and unsubscribes, so later config emissions do not rerun
        // the loop; errors, including a stream that completes empty, are only logged.
        houstonProvider.getApplicationConfig()
                .first()
                .subscribe(config -> {
                    for (ScheduleFeature feature : config.data.getFeaturesByClass(ScheduleFeature.class)) {
                        for (Day day : feature.days) {
                            for (Session session : day.sessions) {
                                // Every session is visited, so sessions that left my schedule get
                                // their alarm cancelled and those still in it get it set again
                                // with the current times.
                                if (briefcaseHelper.isInMySchedule(session)) {
                                    setReminder(session);
                                } else {
                                    cancelReminder(session);
                                }
                            }
                        }
                    }
                }, e -> Timber.e(e, "can not update reminders"));
    }
}
