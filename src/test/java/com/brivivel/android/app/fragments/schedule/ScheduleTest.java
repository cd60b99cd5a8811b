/*
 * Before each test, replaces event e1's feature list with the one in the schedule resource, and
 * swaps timeline items whose ids start with a fixed prefix for the resource's polls, so they are
 * never doubled. Each test opens a fragment in a fresh ModalEventActivity controller held in a
 * field. content idles the main looper before reading the content frame. row forces a fixed-size
 * measure and layout so the RecyclerView has view holders, and text reads a TextView of a row.
 * Tests cover day tabs and session order, back navigation, session details, my-schedule edits,
 * alarms and reminder notifications, polls voted on through a direct RPC call, and rating.
 */
package com.brivivel.android.app.fragments.schedule;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import com.brivivel.android.app.BackendTestBase;
import com.brivivel.android.app.activities.ModalEventActivity;
import com.brivivel.android.app.fragments.base.BaseFragment;
import com.brivivel.android.app.fragments.guide.SpeakerDetailsFragment;
import com.brivivel.android.app.model.briefcase.ScheduleBriefcase;
import com.brivivel.android.app.model.timeline.quickpoll.QuickPollTimeLineItem;
import com.brivivel.android.app.receivers.ReminderReceiver;
import com.brivivel.android.app.rpc.RpcRequest;
import com.brivivel.android.app.widget.ProgressLayout;
import com.brivivel.confg1yg6x.R;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import org.junit.Before;
import com.brivivel.android.app.utils.Utils;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlarmManager;
import org.threeten.bp.ZonedDateTime;

import java.util.Iterator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The schedule of event e1 (test data schedule/schedule-e1.json put into the stand-in): days,
 * a session's details, my schedule, reminders and a session's quick polls.
 */
public class ScheduleTest extends BackendTestBase {

    private static final String EVENT = "e1";
    private static final String FEATURE = "f-schedule";

    /**
     * Set again by open in every test; content and vote reach the current activity through it.
     */
    private ActivityController<ModalEventActivity> controller;

    @Before
    public void putScheduleOnServer() throws Exception {
        JsonNode data = mapper().readTree(getClass().getResourceAsStream("/schedule/schedule-e1.json"));
        server.state().update(root -> {
            ObjectNode config = root.with("configs").with(EVENT);
            ArrayNode features = config.with("data").withArray("features");
            // Clearing first makes the feature list exactly the resource's list, whatever the seed
            // held.
            features.removeAll();
            features.addAll((ArrayNode) data.get("features").deepCopy());
            ArrayNode timeline = root.with("timeline").withArray(EVENT);
            // Drops earlier items with the prefix before adding the resource's polls, so the
            // timeline holds one copy of each.
            for (Iterator<JsonNode> it = timeline.iterator(); it.hasNext(); ) {
                if (it.next().path("id").asText().startsWith("0000000009")) {
                    it.remove();
                }
            }
            timeline.addAll((ArrayNode) data.get("polls").deepCopy());
        });
    }

    private BaseFragment open(BaseFragment fragment) throws Exception {
        controller = Robolectric.buildActivity(ModalEventActivity.class,
                ModalEventActivity.intent(app(), APP_ID, EVENT, fragment)).setup();
        return content();
    }

    private BaseFragment content() {
        // idle(0) runs pending main-looper work, such as fragment transactions, before the lookup.
        idle(0);
        return (BaseFragment) controller.get().getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    private static View row(RecyclerView list, int position) {
        // Without a measure and layout pass the RecyclerView has no view holders and the lookup
        // below returns null; the fixed 480x1600 size lays out the first rows.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1600);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static DayFragment firstDay(SchedulePagerFragment pager) {
        // null until the pager has added its first page
        for (Fragment f : Utils.emptyIfNull(pager.getChildFragmentManager().getFragments())) {
            // Position 0 selects the first day's page, since pages for other days can be added
            // too.
            if (f instanceof DayFragment && ((DayFragment) f).position == 0) {
                return (DayFragment) f;
            }
        }
        return null;
    }

    private DayFragment openDay(String dayId) throws Exception {
        // Built for a single day id under the schedule feature at position 0, then waits until its
        // list has rows.
        DayFragment day = (DayFragment) open(new DayFragmentBuilder(dayId, FEATURE, 0).build());
        waitUntil(() -> day.recyclerView.getAdapter().getItemCount() > 0);
        return day;
    }

    @Test
    public void browsesDaysWithSessionsInOrderAndTheirReminderState() throws Exception {
        // Saves s2 into my schedule locally before opening, so the second row's reminder button is
        // expected to be selected.
        stage(EVENT).briefcaseHelper().saveLocal(new ScheduleBriefcase(EVENT, "s2"));

        SchedulePagerFragment pager = (SchedulePagerFragment) open(
                SchedulePagerFragmentBuilder.newSchedulePagerFragment(FEATURE, "Schedule"));
        waitUntil(() -> pager.viewPager.getAdapter().getCount() == 2);
        assertEquals("Schedule", controller.get().getSupportActionBar().getTitle());

        assertEquals("Tue, 10 May", pager.tabLayout.getTabAt(0).getText().toString());
        assertEquals("Sat, 11 May", pager.tabLayout.getTabAt(1).getText().toString());
        RecyclerView list = firstDay(pager).recyclerView;
        waitUntil(() -> list.getAdapter().getItemCount() == 2);
        assertEquals("Keynote", text(row(list, 0), R.id.title_text_view));
        assertEquals("Workshop", text(row(list, 1), R.id.title_text_view));
        assertFalse(row(list, 0).findViewById(R.id.reminder_button).isSelected());
        assertTrue(row(list, 1).findViewById(R.id.reminder_button).isSelected());

        // Back from a session of the second day comes back to that day
        pager.viewPager.setCurrentItem(1, false);
        controller.get().switchContent(new SessionFragmentBuilder("s1").build());
        waitUntil(() -> content() instanceof SessionFragment);
        controller.get().onBackPressed();
        // After back, the pager may rebuild its view, so the wait also requires a non-null
        // viewPager with two pages again.
        waitUntil(() -> content() == pager && pager.viewPager != null && pager.viewPager.getAdapter().getCount() == 2);
        assertEquals(1, pager.viewPager.getCurrentItem());
    }

    @Test
    public void showsASessionInTheEventsTimeZoneAndOpensItsSpeaker() throws Exception {
        SessionFragment session = (SessionFragment) open(new SessionFragmentBuilder("s1").build());
        waitUntil(() -> session.progressLayout.getState() == ProgressLayout.State.CONTENT);

        assertEquals("Keynote", session.titleTextView.getText().toString());
        // The times must come out in the event's time zone.
        assertEquals("9:00 AM → 10:00 AM", session.timeSpanTextView.getText().toString());
        assertEquals("Main Hall", session.placeTextView.getText().toString());
        assertEquals("Design", ((TextView) session.tracksFlowLayout.getChildAt(0)).getText().toString());
        assertEquals(View.VISIBLE, session.descriptionRichTextView.getVisibility());
        assertEquals(1, session.documentsLayout.getChildCount());
        assertEquals(1, session.mapsLayout.getChildCount());
        assertEquals(1, session.speakersLayout.getChildCount());

        session.speakersLayout.getChildAt(0).performClick();
        assertTrue(content() instanceof SpeakerDetailsFragment);
    }

    @Test
    public void unknownSessionShowsTheErrorState() throws Exception {
        SessionFragment session = (SessionFragment) open(new SessionFragmentBuilder("nope").build());
        waitUntil(() -> session.progressLayout.getState() == ProgressLayout.State.ERROR);
    }

    @Test
    public void addsAndRemovesSessionsOfMySchedule() throws Exception {
        login("anna@example.com", "secret1");
        SchedulePagerFragment pager = (SchedulePagerFragment) open(
                SchedulePagerFragmentBuilder.newSchedulePagerFragment(FEATURE, "Schedule"));
        waitUntil(() -> pager.viewPager.getAdapter().getCount() == 2);
        DayFragment day = firstDay(pager);
        waitUntil(() -> day.recyclerView.getAdapter().getItemCount() == 2);
        // Adds the second session and then the first; the wait below holds until no briefcase item
        // has an empty rev, meaning both writes reached the server.
        row(day.recyclerView, 1).findViewById(R.id.reminder_button).performClick();
        row(day.recyclerView, 0).findViewById(R.id.reminder_button).performClick();
        waitUntil(() -> !server.state().at("/briefcases/p1").toString().contains("\"rev\":\"\""));

        pager.onOptionsItemSelected(new RoboMenuItem(R.id.menu_my_schedule));
        MyScheduleFragment mine = (MyScheduleFragment) content();
        // Three rows: a day header, then the two sessions in time order, whatever order they were
        // added in.
        waitUntil(() -> mine.recyclerView.getAdapter().getItemCount() == 3);
        assertEquals("Tuesday, 10 May", text(row(mine.recyclerView, 0), R.id.title_text_view));
        assertEquals("Keynote", text(row(mine.recyclerView, 1), R.id.title_text_view));
        assertEquals("Workshop", text(row(mine.recyclerView, 2), R.id.title_text_view));
        assertTrue(server.state().at("/briefcases/p1").toString().contains("schedule_s1"));

        // Clicking the reminder on Keynote removes it from my schedule, which leaves the header
        // and Workshop.
        row(mine.recyclerView, 1).findViewById(R.id.reminder_button).performClick();
        waitUntil(() -> mine.recyclerView.getAdapter().getItemCount() == 2);
        assertEquals("Workshop", text(row(mine.recyclerView, 1), R.id.title_text_view));
    }

    @Test
    public void remindsBeforeAFutureSessionAndOpensItFromTheNotification() throws Exception {
        DayFragment day = openDay("d2");
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE));

        // The first session of d2 is in the future, so a click must set an RTC_WAKEUP alarm at
        // 16:50 at the +02:00 offset, compared in epoch milliseconds.
        row(day.recyclerView, 0).findViewById(R.id.reminder_button).performClick();

        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        assertEquals(ZonedDateTime.parse("2030-05-11T16:50:00+02:00").toInstant().toEpochMilli(),
                alarm.getTriggerAtMs());
        // The intent saved in the alarm's PendingIntent is delivered straight to ReminderReceiver,
        // playing the part of the firing alarm.
        Intent fired = shadowOf(alarm.operation).getSavedIntent();

        new ReminderReceiver().onReceive(app(), fired);
        Notification notification = shadowOf((NotificationManager) app()
                .getSystemService(Context.NOTIFICATION_SERVICE)).getNotification("reminder_s4", 465);
        assertEquals("Closing in 10 minutes", shadowOf(notification).getContentText().toString());
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(ModalEventActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("s4", open.getBundleExtra("fragmentArgs").getString("sessionId"));

        // A second click removes the reminder, and the alarm must be gone.
        row(day.recyclerView, 0).findViewById(R.id.reminder_button).performClick();
        assertNull(alarms.getNextScheduledAlarm());
    }

    @Test
    public void eachReminderNotificationOpensItsOwnSession() throws Exception {
        // Posts reminders for s4 and then s5; the first notification's intent must still carry s4
        // after the second is posted.
        for (String id : new String[] {"s4", "s5"}) {
            new ReminderReceiver().onReceive(app(), new Intent().putExtra("sessionId", id)
                    .putExtra("sessionName", id).putExtra("appId", APP_ID).putExtra("eventId", EVENT));
        }
        Notification first = shadowOf((NotificationManager) app()
                .getSystemService(Context.NOTIFICATION_SERVICE)).getNotification("reminder_s4", 465);
        Intent open = shadowOf(first.contentIntent).getSavedIntent();
        assertEquals("s4", open.getBundleExtra("fragmentArgs").getString("sessionId"));
    }

    @Test
    public void setsNoAlarmForASessionThatHasStarted() throws Exception {
        DayFragment day = openDay("d1");
        View button = row(day.recyclerView, 0).findViewById(R.id.reminder_button);

        // The first session of d1 has already started: the button still turns selected, but no
        // alarm is scheduled.
        button.performClick();

        assertTrue(button.isSelected());
        assertNull(shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm());
    }

    /** Votes as the logged-in user would from the poll's card. */
    private void vote(String pollId, String optionId) throws Exception {
        // Posts a quickPollVote RPC straight to the test server with the app, event and session
        // headers of the logged-in activity; a reply that has "error" fails the test.
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(server.url() + "rpc").openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("X-Api-Key", APP_ID);
        c.setRequestProperty("X-Event-Id", EVENT);
        c.setRequestProperty("X-Session", controller.get().getAppSharedPreferences().getString("session", null));
        c.getOutputStream().write(mapper().writeValueAsBytes(new RpcRequest("quickPollVote", pollId, optionId)));
        assertFalse(mapper().readTree(c.getInputStream()).has("error"));
    }

    @Test
    public void answersQuickPollsAndUpdatesTheUnvotedCount() throws Exception {
        login("anna@example.com", "secret1");
        SessionFragment session = (SessionFragment) open(new SessionFragmentBuilder("s1").build());
        // the count is set after the layout shows
        waitUntil(() -> session.pollsLayout.getVisibility() == View.VISIBLE
                && session.pollsNumberTextView.getText().length() > 0);
        // Two unvoted polls before any vote.
        assertEquals("2", session.pollsNumberTextView.getText().toString());

        session.openPolls();
        SessionPollsFragment polls = (SessionPollsFragment) content();
        waitUntil(() -> polls.recyclerView.getAdapter().getItemCount() == 2);
        QuickPollTimeLineItem newest = (QuickPollTimeLineItem) ((com.brivivel.android.app.adapters.timeline.TimeLineAdapter)
                polls.recyclerView.getAdapter()).getItem(0);
        // The first item is the newest poll, q12.
        assertEquals("q12", newest.entry.id);

        vote("q12", "o12");
        controller.get().onBackPressed();
        // The vote bypassed the app, so after going back the activity is paused and resumed, and
        // the count is expected to drop from 2 to 1.
        controller.pause().resume();
        waitUntil(() -> "1".equals(session.pollsNumberTextView.getText().toString()));
    }

    @Test
    public void ratesASession() throws Exception {
        SessionFragment session = (SessionFragment) open(new SessionFragmentBuilder("s1").build());
        waitUntil(() -> session.ratingLayout.getVisibility() == View.VISIBLE
                && session.ratingLayout.findViewById(R.id.rating_bar) != null);
        RatingBar bar = (RatingBar) session.ratingLayout.findViewById(R.id.rating_bar);
        // Calls the listener with fromUser true and 5 stars; the rating is stored per event under
        // "session:" plus the session id and the user, "anonymous" here because no one logged in.
        bar.getOnRatingBarChangeListener().onRatingChanged(bar, 5f, true);
        waitUntil(() -> server.state().at("/ratings/" + EVENT + "/session:s1/anonymous").asInt() == 5);
    }
}
