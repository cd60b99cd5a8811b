/*
 * Runs the guide build of the app against a test backend restarted with the guide seed; before
 * each test the app-info property points at the guide's seed file. One test goes from the splash
 * into the guide. It checks the title and the colour, then clicks each bottom tab and checks the
 * selection, the launched-from-guide argument and the toolbar's visibility, and opens a speaker
 * screen and backs out of it. The other test taps a poll answer while logged out and follows the
 * login dialog, sign-up and profile form. It then checks on the server state that the attendee is
 * checked in and that the next tap records a vote.
 */
package com.brivivel.android.app.activities;

import android.content.DialogInterface;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brivivel.android.app.dagger.SystemModule;
import com.brivivel.android.app.fragments.TimeLineFragment;
import com.brivivel.android.app.fragments.bookmarks.BookmarkByEventFragment;
import com.brivivel.android.app.fragments.guide.GuideDashboardFragment;
import com.brivivel.android.app.fragments.guide.SpeakerDetailsFragment;
import com.brivivel.android.app.fragments.note.NotesFragment;
import com.brivivel.android.app.fragments.schedule.SessionPollsFragment;
import com.brivivel.android.app.fragments.settings.EventBadgeSettingsFragment;
import com.brivivel.android.app.fragments.slidingmenu.SearchFragment;
import com.brivivel.android.app.keen.KeenHelper;
import com.brivivel.android.app.model.features.items.Speaker;
import com.brivivel.confg1yg6x.R;
import com.brivivel.stub.backend.BackendServer;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The guide app's tabs, in the config's colour; a session poll's vote needs a login and a profile. */
public class GuideActivityTest extends StartTestBase {

    /**
     * JUnit runs the superclass's class setup first, so a server is already running here; it is
     * stopped and replaced by one seeded for the guide.
     */
    @BeforeClass
    public static void guideServer() {
        server.stop();
        server = BackendServer.start("guide", 0);
        // Both the app's server URL and its analytics URL are read back from server.url() and
        // point at the same backend; they must be set before any activity is built.
        System.setProperty(SystemModule.SERVER_URL_PROPERTY, server.url());
        System.setProperty(KeenHelper.KEEN_URL_PROPERTY, server.url());
    }

    /**
     * Set again before every test because StartTestBase clears this property after each one.
     */
    @Before
    public void guideApp() {
        System.setProperty(APP_INFO, "stubs/seed/guide_app_info.json");
    }

    @Test
    public void splashOpensGuideOnHomeAndTabsSwitchContent() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class, nextScreen(splash)).setup().get();
        // The dashboard is attached after setup returns, so the test waits for it instead of
        // reading the content frame at once.
        waitUntil(() -> content(guide) instanceof GuideDashboardFragment);
        // Kept so that returning to Home can be checked to reuse this very instance rather than
        // build a new dashboard.
        Fragment home = content(guide);
        assertTrue(guide.findViewById(R.id.guide_root_home).isSelected());
        assertEquals("Spring Summit Guide", guide.getToolbar().getTitle().toString());
        // The colour comes from the guide seed's config.
        assertEquals(Color.parseColor("#43A047"), guide.getAppColor());

        tab(guide, R.id.guide_root_bookmarks, BookmarkByEventFragment.class);
        tab(guide, R.id.guide_root_notes, NotesFragment.class);
        tab(guide, R.id.guide_root_search, SearchFragment.class);

        // Going back to Home must show the same fragment as before, as assertSame requires, with
        // its tab selected again.
        guide.findViewById(R.id.guide_root_home).performClick();
        waitUntil(() -> content(guide) instanceof GuideDashboardFragment);
        assertSame(home, content(guide));
        assertTrue(guide.findViewById(R.id.guide_root_home).isSelected());

        // a screen with its own toolbar, opened over the home, hides the guide's until Back
        Speaker speaker = new Speaker();
        speaker.id = "sp1";
        // The speaker screen replaces the dashboard in content_frame; its id is enough for the
        // screen to open.
        guide.switchContent(SpeakerDetailsFragment.newInstance(speaker));
        waitUntil(() -> content(guide) instanceof SpeakerDetailsFragment);
        assertEquals(View.GONE, guide.getToolbar().getVisibility());
        // Back pops the speaker screen, so the dashboard returns and the guide's toolbar shows
        // again.
        guide.onBackPressed();
        waitUntil(() -> content(guide) instanceof GuideDashboardFragment);
        assertEquals(View.VISIBLE, guide.getToolbar().getVisibility());
    }

    /**
     * Clicks a tab and waits until content_frame holds the given class. It checks that the tab is
     * selected and that the fragment was launched with the from-guide flag. The toolbar must be
     * GONE when the fragment's hideSystemToolbar() returns true, and VISIBLE otherwise.
     */
    private static void tab(GuideActivity guide, int tab, Class<?> screen) throws Exception {
        guide.findViewById(tab).performClick();
        waitUntil(() -> screen.isInstance(content(guide)));
        assertTrue(guide.findViewById(tab).isSelected());
        assertTrue(content(guide).getArguments().getBoolean("BaseAppFragment.PARAM_IS_LAUNCHED_FROM_GUIDE"));
        boolean hidden = ((com.brivivel.android.app.fragments.base.BaseFragment) content(guide)).hideSystemToolbar();
        assertEquals(hidden ? View.GONE : View.VISIBLE, guide.getToolbar().getVisibility());
    }

    /** The first answer of the first poll on the session's polls screen. */
    private static View answer(Fragment polls) {
        // A RecyclerView creates its child rows only when laid out, so the list is measured with
        // unspecified specs and laid out in a 480 by 1600 box before the first row is read.
        RecyclerView list = (RecyclerView) polls.getView().findViewById(R.id.recycler_view);
        list.measure(0, 0);
        list.layout(0, 0, 480, 1600);
        return ((ViewGroup) list.getChildAt(0).findViewById(R.id.poll_options)).getChildAt(0);
    }

    @Test
    public void aPollAnswerAsksForALoginAndAProfileWhichChecksInSoTheNextTapVotes() throws Exception {
        // Built directly, without the splash, so no user is logged in when the answer is tapped.
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
        guide.switchContent(SessionPollsFragment.newInstance("se1"));
        // Waits until the polls list for session se1 has loaded its single poll.
        waitUntil(() -> content(guide) instanceof SessionPollsFragment
                && ((RecyclerView) content(guide).getView().findViewById(R.id.recycler_view)).getAdapter().getItemCount() == 1);
        Fragment polls = content(guide);
        // A logged-out tap opens a dialog; its positive button leads to the login screen in
        // ModalActivity.
        answer(polls).performClick();
        waitUntil(() -> ShadowDialog.getLatestDialog() != null);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ModalActivity modal = Robolectric.buildActivity(ModalActivity.class, nextScreen(guide)).setup().get();
        modal.findViewById(R.id.log_in_text_view).performClick();
        // idle(0) lets the switch to the login form take effect before its fields are filled.
        idle(0);
        ((TextView) modal.findViewById(R.id.email_edit_text)).setText("anna@example.com");
        ((TextView) modal.findViewById(R.id.password_edit_text)).setText("secret1");
        modal.findViewById(R.id.sign_up_button).performClick();

        // After sign-up the modal moves to the badge settings form; the name field must exist
        // before it can be filled.
        waitUntil(() -> content(modal) instanceof EventBadgeSettingsFragment && modal.findViewById(R.id.name_edit_text) != null);
        ((TextView) modal.findViewById(R.id.name_edit_text)).setText("Anna Berg");
        shadowOf(modal).clickMenuItem(R.id.submit);
        waitUntil(() -> content(modal) instanceof TimeLineFragment);
        // Submitting the profile checks the attendee in, which shows in the server state of the
        // first attendee of this app.
        assertTrue(server.state().at("/attendees/s_" + APP_ID + "/0/checkedIn").asBoolean());

        // The same poll view is tapped again, now logged in, so this tap votes.
        answer(polls).performClick();
        // The vote is first confirmed as the count stored on the server, then as the percentage
        // label on the answer.
        waitUntil(() -> server.state().at("/timeline/s_" + APP_ID + "/0/entry/options/0/votes").asInt() == 4);
        waitUntil(() -> ((TextView) answer(polls)).getText().toString().contains("80%"));
    }
}
