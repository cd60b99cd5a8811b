package com.brivivel.android.app.activities;

import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.view.View;

import com.brivivel.android.app.dagger.SystemModule;
import com.brivivel.android.app.fragments.bookmarks.BookmarkByEventFragment;
import com.brivivel.android.app.fragments.guide.GuideDashboardFragment;
import com.brivivel.android.app.fragments.guide.SpeakerDetailsFragment;
import com.brivivel.android.app.fragments.note.NotesFragment;
import com.brivivel.android.app.fragments.slidingmenu.SearchFragment;
import com.brivivel.android.app.keen.KeenHelper;
import com.brivivel.android.app.model.features.items.Speaker;
import com.brivivel.confg1yg6x.R;
import com.brivivel.stub.backend.BackendServer;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** Job 3: the guide app's tabs, in the config's colour. */
public class GuideActivityTest extends StartTestBase {

    @BeforeClass
    public static void guideServer() {
        server.stop();
        server = BackendServer.start("guide", 0);
        System.setProperty(SystemModule.SERVER_URL_PROPERTY, server.url());
        System.setProperty(KeenHelper.KEEN_URL_PROPERTY, server.url());
    }

    @Before
    public void guideApp() {
        System.setProperty(APP_INFO, "stubs/seed/guide_app_info.json");
    }

    @Test
    public void splashOpensGuideOnHomeAndTabsSwitchContent() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class, nextScreen(splash)).setup().get();
        waitUntil(() -> content(guide) instanceof GuideDashboardFragment);
        Fragment home = content(guide);
        assertTrue(guide.findViewById(R.id.guide_root_home).isSelected());
        assertEquals("Spring Summit Guide", guide.getToolbar().getTitle().toString());
        assertEquals(Color.parseColor("#43A047"), guide.getAppColor());

        tab(guide, R.id.guide_root_bookmarks, BookmarkByEventFragment.class);
        tab(guide, R.id.guide_root_notes, NotesFragment.class);
        tab(guide, R.id.guide_root_search, SearchFragment.class);

        guide.findViewById(R.id.guide_root_home).performClick();
        waitUntil(() -> content(guide) instanceof GuideDashboardFragment);
        assertSame(home, content(guide));
        assertTrue(guide.findViewById(R.id.guide_root_home).isSelected());

        // a screen with its own toolbar, opened over the home, hides the guide's until Back
        Speaker speaker = new Speaker();
        speaker.id = "sp1";
        guide.switchContent(SpeakerDetailsFragment.newInstance(speaker));
        waitUntil(() -> content(guide) instanceof SpeakerDetailsFragment);
        assertEquals(View.GONE, guide.getToolbar().getVisibility());
        guide.onBackPressed();
        waitUntil(() -> content(guide) instanceof GuideDashboardFragment);
        assertEquals(View.VISIBLE, guide.getToolbar().getVisibility());
    }

    private static void tab(GuideActivity guide, int tab, Class<?> screen) throws Exception {
        guide.findViewById(tab).performClick();
        waitUntil(() -> screen.isInstance(content(guide)));
        assertTrue(guide.findViewById(tab).isSelected());
        assertTrue(content(guide).getArguments().getBoolean("BaseAppFragment.PARAM_IS_LAUNCHED_FROM_GUIDE"));
        boolean hidden = ((com.brivivel.android.app.fragments.base.BaseFragment) content(guide)).hideSystemToolbar();
        assertEquals(hidden ? View.GONE : View.VISIBLE, guide.getToolbar().getVisibility());
    }
}
