/*
 * Drives the speaker and exhibitor detail screens through GuideTestBase. Each test builds a bare
 * item holding little more than an id, shows its details fragment in a ModalActivity, and waits
 * until the screen has filled in the rest from the app config fetched in setup. Clicks go through
 * click, which idles the main looper so that posted handlers have run before the assertions. The
 * exhibitor test first appends an exhibit-map feature to the server config and fetches it again.
 * The rating test reads back what the screen wrote to the server state and to the briefcase
 * helper.
 */
package com.brivivel.android.app.guide;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import com.brivivel.android.app.activities.ModalActivity;
import com.brivivel.android.app.fragments.guide.ExhibitMapQueryFragment;
import com.brivivel.android.app.fragments.guide.ExhibitorDetailsFragment;
import com.brivivel.android.app.fragments.guide.SpeakerDetailsFragment;
import com.brivivel.android.app.fragments.schedule.SessionFragment;
import com.brivivel.android.app.fragments.note.NewNoteFragment;
import com.brivivel.android.app.model.briefcase.notes.NoteBriefcase;
import com.brivivel.android.app.model.features.items.Exhibitor;
import com.brivivel.android.app.model.features.items.Speaker;
import com.brivivel.confg1yg6x.R;

import com.brivivel.stub.backend.Json;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A speaker's details: header, bio, documents, contacts and sessions; rating, bookmark and note
 * from the screen.
 */
public class ItemDetailsTest extends GuideTestBase {

    /**
     * Builds a speaker holding only id s1 and a short name, so the screen has to take everything
     * else from the config's record for that id; callers may read the other fields as soon as this
     * returns.
     */
    private SpeakerDetailsFragment showZoe() throws Exception {
        Speaker zoe = new Speaker();
        zoe.id = "s1";
        zoe.name = "Zoe";
        SpeakerDetailsFragment details = show(SpeakerDetailsFragment.newInstance(zoe));
        // show returns once the view exists, but the config lookup fills the fields later, so
        // waiting on one loaded field keeps tests from reading a header that is not yet bound.
        waitUntil(() -> "Northwind".equals(text(details, R.id.company_text_view)));
        return details;
    }

    /**
     * Needs a created view and an id that names a TextView; a missing id fails with a
     * NullPointerException and a non-text view with a ClassCastException.
     */
    private static String text(SpeakerDetailsFragment details, int id) {
        return ((TextView) details.getView().findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheSpeakerFromTheConfig() throws Exception {
        SpeakerDetailsFragment details = showZoe();
        View view = details.getView();

        assertEquals("Zoe Zhang", text(details, R.id.name_text_view));
        assertEquals("CTO", text(details, R.id.position_text_view));
        assertEquals(View.VISIBLE, view.findViewById(R.id.rich_text_view).getVisibility());
        // Exactly one document row is expected from the config's speaker entry.
        assertEquals(1, ((ViewGroup) view.findViewById(R.id.documents_layout)).getChildCount());
        // the day's header, then the speaker's one session
        assertEquals(2, ((ViewGroup) view.findViewById(R.id.sessions_layout)).getChildCount());
        assertEquals(View.VISIBLE, view.findViewById(R.id.view_pager_indicator).getVisibility());

        // click idles the looper, so the dial intent has already been started when it is read;
        // getNextStartedActivity consumes it, so a second read would return the next intent or
        // null.
        click(view.findViewById(R.id.phone_button));
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // Only the end of the data string is compared, which leaves the URI's prefix free.
        assertTrue(dial.getDataString().endsWith("+15550101"));
        assertEquals(View.GONE, view.findViewById(R.id.facebook_button).getVisibility());

        // Child 0 is the day header, so index 1 is the session row; clicking it replaces the
        // details screen with the session screen inside the same activity.
        click(((ViewGroup) view.findViewById(R.id.sessions_layout)).getChildAt(1));
        waitUntil(() -> current() instanceof SessionFragment);
    }

    @Test
    public void anExhibitorShowsItsBoothOnTheExhibitMap() throws Exception {
        // The version is raised from the 7 set in setup before the exhibit-map feature is
        // appended, and the config is fetched again so the app holds booth b1, which links map m1
        // to object x9.
        server.state().update(root -> {
            ObjectNode config = (ObjectNode) root.path("configs").path("s_" + APP_ID);
            config.put("version", 8);
            ((ArrayNode) config.path("data").path("features")).add(Json.parse(("{\"type\":\"feature-exhibitmap\","
                    + "\"id\":\"floor\",\"maps\":[{\"id\":\"m1\",\"title\":\"Hall B\",\"booths\":[{\"id\":\"b1\",\"name\":\"B12\","
                    + "\"map\":\"m1\",\"object\":\"x9\"}]}]}").getBytes()));
        });
        await(stage(null).houstonProvider().getApplicationConfig(), 2);
        Exhibitor exhibitor = new Exhibitor();
        exhibitor.id = "x9";
        // The exhibitor carries only id x9, which matches the booth's object field.
        ExhibitorDetailsFragment details = show(ExhibitorDetailsFragment.newInstance(exhibitor));
        ViewGroup maps = (ViewGroup) details.getView().findViewById(R.id.maps_layout);
        // The maps list fills after the view is created, so the single booth row is polled for.
        waitUntil(() -> maps.getChildCount() == 1);
        assertEquals(app().getString(R.string.booth_s, "B12"), ((TextView) maps.getChildAt(0)).getText().toString());

        click(maps.getChildAt(0));
        // The booth click starts a new activity instead of swapping fragments, so the started
        // intent is built into a fresh ModalActivity and stored in activity; current() then looks
        // into that activity.
        activity = Robolectric.buildActivity(ModalActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        // Two rows are expected, with the booth at position 1.
        waitUntil(() -> current() instanceof ExhibitMapQueryFragment && current().getView() != null
                && ((ExhibitMapQueryFragment) current()).listView.getCount() == 2);
        assertEquals(app().getString(R.string.booth_s, "B12"), ((ExhibitMapQueryFragment) current()).listView.getItemAtPosition(1));
        // The title comes from the map, not from the exhibitor.
        assertEquals("Hall B", activity.getSupportActionBar().getTitle());
    }

    @Test
    public void ratesBookmarksAndNotes() throws Exception {
        SpeakerDetailsFragment details = showZoe();
        View view = details.getView();

        // The rating panel appears only after the feedback settings have loaded; setup enables
        // them for the speaker type.
        waitUntil(() -> view.findViewById(R.id.rating_bar) != null
                && view.findViewById(R.id.rating_layout).getVisibility() == View.VISIBLE);
        RatingBar bar = (RatingBar) view.findViewById(R.id.rating_bar);
        // Calls the listener directly with fromUser true, as a user's change would. The rating
        // reaches the server under the anonymous key for speaker:s1, and the bar is polled
        // separately because it updates after the server write.
        bar.getOnRatingBarChangeListener().onRatingChanged(bar, 4f, true);
        waitUntil(() -> server.state().at("/ratings/s_" + APP_ID + "/speaker:s1/anonymous").asInt() == 4);
        waitUntil(() -> bar.getRating() == 4f);

        Speaker zoe = new Speaker();
        zoe.id = "s1";
        // The bookmark is checked with a fresh Speaker that has the same id, so the helper matches
        // by id rather than by object identity.
        click(view.findViewById(R.id.fab_bookmark));
        assertTrue(stage(null).briefcaseHelper().isBookmarked(zoe));

        click(view.findViewById(R.id.fab_add_note));
        waitUntil(() -> current() instanceof NewNoteFragment && current().getView() != null);
        ((TextView) current().getView().findViewById(R.id.note_text)).setText("Ask about scaling");
        // Triggers the save through the options callback with a fake menu item, because no toolbar
        // item is clicked here.
        current().onOptionsItemSelected(new RoboMenuItem(R.id.menu_save_note));
        // The save completes asynchronously, so the note list is polled; the first note's first
        // tag then carries the speaker's full name.
        waitUntil(() -> !stage(null).briefcaseHelper().getBriefcasesByType(NoteBriefcase.class).isEmpty());
        NoteBriefcase note = stage(null).briefcaseHelper().getBriefcasesByType(NoteBriefcase.class).get(0);
        assertEquals("Ask about scaling", note.attrs.text);
        assertEquals("Zoe Zhang", note.attrs.tags.get(0).title);
    }
}
