/*
 * Drives the social build from its start. The splash's first run reports one install event and
 * opens the main screen, and a second start reports none. A password gate is set up through a
 * temporary app-info file. The left menu is checked for a guest and for a logged-in user inside
 * event e1, including leaving the event. The tests also cover Back twice to exit and
 * FullScreenActivity showing a fragment with its arguments. Each test builds activities with
 * Robolectric and then waits on the server's recorded state or on the fragment in content_frame.
 */
package com.brivivel.android.app.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.brivivel.android.app.fragments.EventsListFragment;
import com.brivivel.android.app.fragments.TimeLineFragment;
import com.brivivel.android.app.fragments.guide.AboutDetailsFragment;
import com.brivivel.android.app.fragments.settings.GeneralSettingsFragment;
import com.brivivel.android.app.fragments.slidingmenu.NotificationCenterFragment;
import com.brivivel.android.app.utils.Utils;
import com.brivivel.confg1yg6x.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start: splash, password gate, left menu, leaving, full screen; the main screen's toolbar. */
public class StartSocialTest extends StartTestBase {

    @Test
    public void freshInstallLoadsConfigReportsInstallAndOpensMainScreen() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // nextScreen waits until the splash starts the next activity and returns that intent.
        Intent next = nextScreen(splash);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The splash finishes itself once it has handed over.
        assertTrue(splash.isFinishing());
        // The install event is recorded on the server under the app's keen path, and exactly once.
        waitUntil(() -> server.state().at("/keen/" + APP_ID + "/install").size() == 1);

        // Built from the captured intent so the main screen gets whatever extras the splash
        // passed.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // the server's config (not the bundled one) gives the About row
        waitUntil(() -> menuRows(main).contains("About"));
        // Events is the first feature row, and the main screen opens on the events list titled
        // Events.
        assertEquals("Events", menuRows(main).get(0));
        waitUntil(() -> content(main) instanceof EventsListFragment);
        assertEquals("Events", main.getSupportActionBar().getTitle());

        // a second start is not a first run
        Robolectric.buildActivity(SplashActivity.class).setup();
        // idle(200) gives the second splash time to report; the count staying at 1 shows it
        // reported no install.
        idle(200);
        assertEquals(1, server.state().at("/keen/" + APP_ID + "/install").size());
    }

    @Test
    public void passwordGateRefusesWrongPasswordAndRemembersTheRightOne() throws Exception {
        // The settings hold the hash of letmein, not the word itself; the same hash is what ends
        // up saved in prefs after a correct entry.
        File info = File.createTempFile("app_info", ".json");
        try (FileWriter out = new FileWriter(info)) {
            out.write("{\"social\":true,\"settings\":{\"passwordProtection\":true,\"username\":\"guest\","
                    + "\"password\":\"" + Utils.hashPassword("letmein") + "\",\"email\":\"help@example.com\"}}");
        }
        // The app reads this path on start; StartTestBase clears the property after the test.
        System.setProperty(APP_INFO, info.getPath());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The dialog's fields are reached through the focused EditText's parent: child 0 is the
        // user name and child 1 the password.
        LinearLayout fields = (LinearLayout) ((EditText) dialog.getCurrentFocus()).getParent();
        EditText user = (EditText) fields.getChildAt(0);
        EditText password = (EditText) fields.getChildAt(1);

        user.setText("guest");
        password.setText("wrong");
        // A wrong password only shows a toast and starts nothing; the dialog stays open, so its
        // buttons are clicked again below.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(splash.getString(R.string.toast_login_failed_psw_usn), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(splash).getNextStartedActivity());

        // The neutral button starts an intent that wraps a mail intent in EXTRA_INTENT, addressed
        // to the email from the settings.
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        idle(10);
        Intent help = shadowOf(splash).getNextStartedActivity();
        Intent mail = help.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("help@example.com", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

        password.setText("letmein");
        // The right password opens the main screen and stores its hash under password_for_app.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(MainActivity.class.getName(), nextScreen(splash).getComponent().getClassName());
        assertEquals(Utils.hashPassword("letmein"), appPrefs().getString("password_for_app", null));

        // remembered: the next start asks no more
        SplashActivity again = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // With the hash stored, a new splash goes straight on to the main screen.
        assertEquals(MainActivity.class.getName(), nextScreen(again).getComponent().getClassName());
    }

    @Test
    public void leftMenuOpensItsRowsAndShowsTheLoginState() throws Exception {
        // Built without a login, so the menu shows the guest state: the sign-up panel is shown and
        // the profile is hidden.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitUntil(() -> menuRows(main).contains("About"));
        assertEquals(View.VISIBLE, main.findViewById(R.id.create_account_panel).getVisibility());
        assertEquals("Sign up", ((TextView) main.findViewById(R.id.create_account_layout)).getText().toString());
        assertEquals(View.GONE, main.findViewById(R.id.profile_container).getVisibility());
        waitUntil(() -> main.findViewById(R.id.powered_by_brivivel_container).getVisibility() == View.VISIBLE);

        ListView menu = (ListView) main.findViewById(R.id.menu_list_view);
        // The About row is found by name; performItemClick gets its position both as the position
        // and as the id.
        int about = menuRows(main).indexOf("About");
        menu.performItemClick(null, about, about);
        waitUntil(() -> content(main) instanceof AboutDetailsFragment);
        // Row 0 is Events, so clicking it brings the events list back.
        menu.performItemClick(null, 0, 0);
        waitUntil(() -> content(main) instanceof EventsListFragment);
    }

    @Test
    public void leftMenuOfALoggedInUserInAnEvent() throws Exception {
        // Logging in before the activity is built makes the menu show the profile.
        login("anna@example.com", "secret1");
        Intent intent = new Intent();
        // putArgs puts the app id and event e1 into the intent, so the menu lists e1's features
        // instead of the app's.
        com.brivivel.android.app.activities.base.BaseAppActivity.putArgs(intent, APP_ID, "e1");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        MainActivity main = controller.get();
        waitUntil(() -> menuRows(main).equals(Arrays.asList(main.getString(R.string.timeline),
                main.getString(R.string.people), "Schedule", "Speakers")));
        waitUntil(() -> content(main) instanceof TimeLineFragment);
        waitUntil(() -> main.findViewById(R.id.profile_container).getVisibility() == View.VISIBLE);
        // the timeline lies under the toolbar, which offers my notifications
        View frame = main.findViewById(R.id.content_frame);
        // Waits for layout to settle; a top of 0 means the timeline lies under the toolbar.
        waitUntil(() -> !frame.isLayoutRequested() && frame.getHeight() > 0);
        assertEquals(0, frame.getTop());
        assertTrue(main.getToolbar().getMenu().findItem(R.id.menu_notifications).isVisible());
        // The notifications action replaces the timeline, and the content frame then starts below
        // the toolbar, at the action bar's height.
        main.getToolbar().getMenu().performIdentifierAction(R.id.menu_notifications, 0);
        waitUntil(() -> content(main) instanceof NotificationCenterFragment);
        waitUntil(() -> frame.getTop() == Utils.getActionBarSize(main));
        assertEquals(View.VISIBLE, main.findViewById(R.id.back_to_events_list_container).getVisibility());

        // the settings screen opens over the menu's screen
        main.findViewById(R.id.profile_settings_image_view).performClick();
        // Settings open in ModalActivity, which is told by the fragmentName extra which fragment
        // to show.
        Intent settings = nextScreen(main);
        assertEquals(ModalActivity.class.getName(), settings.getComponent().getClassName());
        assertEquals(GeneralSettingsFragment.class.getName(), settings.getStringExtra("fragmentName"));

        // back to the events: the event's screen gives way to the app's own
        main.findViewById(R.id.back_to_events_list_container).performClick();
        // Leaving the event first starts an intent with action clear; delivering it back through
        // newIntent makes the event's main screen finish.
        Intent clear = nextScreen(main);
        assertEquals("clear", clear.getAction());
        controller.newIntent(clear);
        assertTrue(main.isFinishing());
        // The screen started next is the app-level MainActivity, which carries no event id.
        Intent app = nextScreen(main);
        assertEquals(MainActivity.class.getName(), app.getComponent().getClassName());
        assertNull(app.getStringExtra("BaseAppActivity.eventId"));
    }

    @Test
    public void backTwiceWithinTwoSecondsLeaves() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitUntil(() -> content(main) != null);
        // The first Back only shows the press-again toast and leaves the activity running.
        main.onBackPressed();
        assertFalse(main.isFinishing());
        assertEquals(main.getString(R.string.press_again_to_exit), ShadowToast.getTextOfLatestToast());
        // The main looper's clock is moved 2100 ms on, past the two-second window, so the next
        // Back counts as a first press again and shows a second toast.
        ShadowLooper.idleMainLooper(2100, TimeUnit.MILLISECONDS);
        main.onBackPressed();
        assertFalse("after two seconds Back asks again", main.isFinishing());
        assertEquals(2, ShadowToast.shownToastCount());
        // This Back falls within two seconds of the previous one, so the activity finishes.
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void fullScreenShowsTheFragmentWithItsArguments() {
        AboutDetailsFragment about = AboutDetailsFragment.newInstance("About", "About us", "<p>Hi</p>");
        // FullScreenActivity.intent packs the fragment into the intent for this app with no event.
        Intent intent = FullScreenActivity.intent(app(), APP_ID, null, about);
        FullScreenActivity screen = Robolectric.buildActivity(FullScreenActivity.class, intent).setup().get();
        AboutDetailsFragment shown = (AboutDetailsFragment) content(screen);
        // Only the argument keys are compared.
        assertEquals(about.getArguments().keySet(), shown.getArguments().keySet());
        // The title view shows the second argument, About us, not the first one.
        assertEquals("About us", ((TextView) screen.findViewById(R.id.title_text_view)).getText().toString());
    }
}
