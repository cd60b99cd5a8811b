/*
 * Schedules, cancels and shows session reminders. setAlarm puts the session's details into an
 * intent, and an exact AlarmManager wake-up delivers that intent back to this receiver before the
 * session starts. onReceive then posts a notification that opens ModalEventActivity for that
 * session. Each alarm intent carries the session id as a category. Android tells pending intents
 * apart by action, component and categories, not by extras, so each session has its own alarm, and
 * cancel rebuilds the same intent to find it.
 */
package com.brivivel.android.app.receivers;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

import com.brivivel.android.app.activities.ModalEventActivity;
import com.brivivel.android.app.fragments.schedule.SessionFragmentBuilder;
import com.brivivel.confg1yg6x.R;

import org.threeten.bp.ZonedDateTime;

public class ReminderReceiver extends BroadcastReceiver {

    private static final String SESSION_NAME = "sessionName";
    private static final String SESSION_ID = "sessionId";
    private static final String EVENT_ID = "eventId";
    private static final String APP_ID = "appId";
    private static final String BRIVIVEL_REMINDER_ACTION = "BRIVIVEL.REMINDER_ACTION";
    
    private static final String REMINDER_MIN = "reminder_in_minutes";


    @Override
    public void onReceive(Context context, Intent intent) {
        String appId = intent.getStringExtra(APP_ID);
        String eventId = intent.getStringExtra(EVENT_ID);
        String sessionId = intent.getStringExtra(SESSION_ID);
        String sessionName = intent.getStringExtra(SESSION_NAME);
        // Falls back to 10 minutes when the alarm intent has no reminder extra.
        int reminderInMin = intent.getIntExtra(REMINDER_MIN, 10);
        // Each session has its own request code, so one reminder's extras do not replace
        // another's still shown.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, sessionId.hashCode(),
                ModalEventActivity.intent(
                        context,
                        appId,
                        eventId != null && eventId.equals("s_" + appId) ? null : eventId,
                        new SessionFragmentBuilder(sessionId).build()),
                PendingIntent.FLAG_UPDATE_CURRENT);
        // The same text is used as the short text and as the expanded text.
        notify(context,
                sessionId,
                context.getString(R.string.s_in_d_minutes, sessionName, reminderInMin),
                context.getString(R.string.s_in_d_minutes, sessionName, reminderInMin),
                pendingIntent);
    }

    private void notify(Context context, String sessionId, String text, String bigText, PendingIntent pendingIntent){
        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        Notification notification = new NotificationCompat.Builder(context)
                .setSound(soundUri)
                .setContentTitle(context.getResources().getString(R.string.app_name))
                .setContentText(text)
                .setSmallIcon(R.drawable.ic_reminder_statusbar)
                .setContentIntent(pendingIntent)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(bigText))
                .setAutoCancel(true)
                .setDefaults(Notification.DEFAULT_ALL)
                .build();
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // The tag includes the session id and the number is fixed, so a newer reminder for the
        // same session replaces the one shown, while reminders for other sessions stay.
        notificationManager.notify("reminder_" + sessionId, REMINDER_ID, notification);
    }

    private static final int REMINDER_ID = 465;

    public static void setAlarm(Context context, String appId, String eventId, String sessionId, String sessionName, ZonedDateTime start, int reminderInMinutes){

        // For example, a start of 10:00 with reminderInMinutes 15 gives the epoch milliseconds of
        // 9:45 on the same day.
        long time = start.minusMinutes(reminderInMinutes).toInstant().toEpochMilli();
        // A reminder time already past schedules nothing and replaces no alarm set earlier.
        if(time > System.currentTimeMillis()) {

            Intent myIntent = createReminderIntent(context, sessionId);
            myIntent.putExtra(SESSION_ID, sessionId);
            myIntent.putExtra(SESSION_NAME, sessionName);
            myIntent.putExtra(APP_ID, appId);
            myIntent.putExtra(EVENT_ID, eventId);
            myIntent.putExtra(REMINDER_MIN, reminderInMinutes);

            // FLAG_UPDATE_CURRENT updates the extras of an existing pending intent for this
            // session, and AlarmManager.set replaces the alarm that uses it, so calling setAlarm
            // again reschedules the reminder.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, myIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            alarmManager.set(AlarmManager.RTC_WAKEUP, time , pendingIntent);
        }
    }

    public static void cancel(Context context, String sessionId){
        // Extras are not needed for the match, because only the action, component and session
        // category are compared.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, createReminderIntent(context, sessionId), PendingIntent.FLAG_CANCEL_CURRENT);
        AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pendingIntent);
    }

    private static Intent createReminderIntent(Context context, String sessionId){
        Intent myIntent = new Intent(context, ReminderReceiver.class);
        myIntent.setAction(BRIVIVEL_REMINDER_ACTION);
        // Gives each session its own category, which keeps request code 0 from making all sessions
        // share one alarm.
        myIntent.addCategory(sessionId);
        return myIntent;
    }
}
