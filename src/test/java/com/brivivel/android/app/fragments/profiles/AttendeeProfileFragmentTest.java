/*
 * Logs in as the first seeded user and opens attendee profiles in event e1, waiting on the pager,
 * list and menu state that the fragment fills asynchronously. The page helper finds a pager page
 * by type among the profile's child fragments. contactsPage builds on it to turn to the third page
 * and wait for a caller's readiness test. Tests cover the info page and activity list, the
 * settings item on one's own profile, a profile left open while the attendee changes, a failing
 * activity RPC, the dial, mail and contact-save intents, the saved contact's photo, following on
 * Twitter, and bookmarking plus a note. The tests that replace server RPCs or images restart the
 * "social" seed in finally, so later tests start from it.
 */
package com.brivivel.android.app.fragments.profiles;

import android.content.Intent;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.ViewGroup;
import android.widget.EditText;

import com.brivivel.android.app.fragments.PeopleTestBase;

import com.brivivel.android.app.fragments.note.NewNoteFragment;
import com.brivivel.android.app.utils.Utils;
import com.brivivel.confg1yg6x.R;
import com.fasterxml.jackson.databind.JsonNode;
import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** An attendee's profile, its pages and activity; contacting, following and bookmarking the attendee. */
public class AttendeeProfileFragmentTest extends PeopleTestBase {

    /**
     * Returns the first child fragment of the requested type, or null; emptyIfNull turns a missing
     * list into an empty loop.
     */
    private <F extends Fragment> F page(AttendeeProfileFragment profile, Class<F> type) {
        // null until the pager has added its first page
        for (Fragment f : Utils.emptyIfNull(profile.getChildFragmentManager().getFragments())) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        return null;
    }

    @Test
    public void showsInfoTagsAndContactsPagesAndTheActivity() throws Exception {
        login("anna@example.com", "secret1");
        AttendeeProfileFragment profile = open("e1", new AttendeeProfileFragmentBuilder("a2").build());

        // The pager has three pages (info, tags, contacts) once the attendee has loaded.
        waitUntil(() -> profile.mPagerAdapter.getCount() == 3);
        // header, placeholder, then Ben's four posts
        waitUntil(() -> profile.recyclerView.getAdapter().getItemCount() == 2 + 4);
        assertEquals("Ben Cole", profile.toolbar.getTitle().toString());
        // the profile brings its own toolbar: the screen's one hides
        assertEquals(android.view.View.GONE, activity.getToolbar().getVisibility());
        // Menu item 1 must be hidden on another attendee's profile; the next test expects it
        // visible on one's own.
        assertFalse(profile.toolbar.getMenu().findItem(1).isVisible());
        waitUntil(() -> page(profile, ProfileInformationFragment.class) != null
                && "Ben Cole".equals(page(profile, ProfileInformationFragment.class).nameText.getText().toString()));
    }

    @Test
    public void myOwnProfileOffersSettings() throws Exception {
        login("anna@example.com", "secret1");
        AttendeeProfileFragment profile = open("e1", new AttendeeProfileFragmentBuilder("a1").build());

        waitUntil(() -> profile.toolbar.getMenu().findItem(1).isVisible());
    }

    /** My profile, left for another screen, stays open when my attendee changes meanwhile. */
    @Test
    public void myProfileLeftForAnotherScreenOutlivesAnUpdate() throws Exception {
        login("anna@example.com", "secret1");
        AttendeeProfileFragment profile = open("e1", new AttendeeProfileFragmentBuilder("a1").build());
        waitUntil(() -> profile.toolbar.getMenu().findItem(1).isVisible());
        // Switching content moves away from the profile; idle(10) lets that transaction run before
        // the checks below.
        activity.switchContent(com.brivivel.android.app.fragments.AttendeeFragment.newInstance());
        idle(10);
        // Both conditions must hold: another fragment is shown, and the profile no longer has a
        // view, so the update below reaches a fragment without one.
        assertTrue(shown() != profile && profile.getView() == null);

        server.state().update(root -> ((com.fasterxml.jackson.databind.node.ObjectNode) root.at("/attendees/e1/0/badge/attrs"))
                .put("name", "Anna Berg-Lund"));
        // The badge name is edited on the server first, then updateMyAttendee fetches it; the wait
        // below confirms the update stream carries the new name before the activity is watched.
        await(stage("e1").reactiveDataFacade().updateMyAttendee(), 1);
        waitUntil(() -> "Anna Berg-Lund".equals(stage("e1").reactiveDataFacade().getMyAttendeeUpdates().toBlocking().first().getSafeName()));
        // the screen would close at once when the change reaches it
        for (int i = 0; i < 40 && !activity.isFinishing(); i++) {
            idle(50);
        }
        assertFalse(activity.isFinishing());
    }

    @Test
    public void failedActivityFetchShowsTheError() throws Exception {
        login("anna@example.com", "secret1");
        // Every activityFetch call throws a 500, so the profile's progress layout must end in
        // ERROR.
        server.rpc("activityFetch", call -> {
            throw new com.brivivel.stub.backend.RpcException(500, "down");
        });
        try {
            AttendeeProfileFragment profile = open("e1", new AttendeeProfileFragmentBuilder("a2").build());
            waitUntil(() -> profile.progressLayout.getState() == com.brivivel.android.app.widget.ProgressLayout.State.ERROR);
        } finally {
            // Restarting with the "social" seed drops the failing handler for the tests that
            // follow.
            restart("social");
        }
    }

    /** The attendee's profile turned to its contacts page, once ready holds for that page. */
    private ProfileContactsFragment contactsPage(String attendeeId, java.util.function.Predicate<ProfileContactsFragment> ready) throws Exception {
        AttendeeProfileFragment profile = open("e1", new AttendeeProfileFragmentBuilder(attendeeId).build());
        // The pager view sits inside the list, so both the page count and that view must exist
        // before the pager can be turned.
        waitUntil(() -> profile.mPagerAdapter.getCount() == 3 && profile.recyclerView.findViewById(R.id.pager) != null);
        ((android.support.v4.view.ViewPager) profile.recyclerView.findViewById(R.id.pager)).setCurrentItem(2);
        waitUntil(() -> page(profile, ProfileContactsFragment.class) != null && ready.test(page(profile, ProfileContactsFragment.class)));
        return page(profile, ProfileContactsFragment.class);
    }

    @Test
    public void contactsPageCallsMailsAndSavesTheContact() throws Exception {
        login("anna@example.com", "secret1");
        ProfileContactsFragment contacts = contactsPage("a2", page -> page.phoneButton.getVisibility() == android.view.View.VISIBLE);

        contacts.phoneButton.performClick();
        // Each click starts one activity, and getNextStartedActivity returns them in order, so
        // each intent is read right after its click.
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertTrue(dial.getData().toString().contains("555"));

        contacts.emailButton.performClick();
        Intent mail = shadowOf(activity).getNextStartedActivity();
        // The address is accepted either in the mailto data or in the extras.
        assertTrue(String.valueOf(mail.getData()).contains("ben@example.com") || String.valueOf(mail.getExtras()).contains("ben@example.com"));

        contacts.saveContactButton.performClick();
        Intent insert = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSERT, insert.getAction());
        assertEquals("Ben Cole", insert.getStringExtra(ContactsContract.Intents.Insert.NAME));
        assertEquals("Contoso", insert.getStringExtra(ContactsContract.Intents.Insert.COMPANY));
    }

    /** The saved contact gets the attendee's picture as its photo. */
    @Test
    public void savedContactCarriesThePicture() throws Exception {
        server.state().update(root -> {
            // Serves this Base64 content at images/ben.png, and the second attendee's icon is
            // pointed at that URL.
            root.with("images").put("ben.png", "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNkYPhfDwAChwGA60e6kgAAAABJRU5ErkJggg==");
            ((com.fasterxml.jackson.databind.node.ObjectNode) root.at("/attendees/e1/1/badge/attrs")).put("icon", server.url() + "images/ben.png");
        });
        try {
            login("anna@example.com", "secret1");
            // Waiting for a click listener means the contact data has been bound before the save
            // is pressed.
            contactsPage("a2", page -> page.saveContactButton.hasOnClickListeners()).saveContactButton.performClick();
            Intent[] insert = new Intent[1];
            // Picasso delivers its loads in batches after a short delay: the clock moves on while waiting
            waitUntil(() -> {
                // Each round moves the main looper's clock 250 ms so that delayed image deliveries
                // run; the loop ends when the insert intent appears.
                shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(250));
                return (insert[0] = shadowOf(activity).getNextStartedActivity()) != null;
            });
            String photoRows = "";
            // Adds one marker per photo row: "photo" when its bytes are non-empty and "empty"
            // otherwise, so the result "photo" means exactly one photo row, and it has data.
            for (android.content.ContentValues row : insert[0].<android.content.ContentValues>getParcelableArrayListExtra(ContactsContract.Intents.Insert.DATA)) {
                if (ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE.equals(row.getAsString(ContactsContract.Data.MIMETYPE))) {
                    photoRows += row.getAsByteArray(ContactsContract.CommonDataKinds.Photo.PHOTO).length > 0 ? "photo" : "empty";
                }
            }
            assertEquals("photo", photoRows);
        } finally {
            restart("social");
        }
    }

    @Test
    public void followsOnTwitterThroughTheSocialNetwork() throws Exception {
        login("anna@example.com", "secret1");
        // Attendee a4 has a Twitter account; waiting for the button's listener means the contacts
        // page has bound it.
        ProfileContactsFragment contacts = contactsPage("a4", page -> page.twitterButton.hasOnClickListeners());
        assertFalse(contacts.twitterButton.isActivated());

        contacts.twitterButton.performClick();
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        android.widget.ListView choices = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // The first choice in the dialog must be the follow label, and clicking position 0 picks
        // it.
        assertEquals(app().getString(R.string.follow), choices.getAdapter().getItem(0));
        choices.performItemClick(choices, 0, 0);

        // the network records the follow; asked again, it reports the friend
        waitUntil(() -> contacts.twitterButton.isActivated() && contacts.twitterButton.isEnabled());
        // The follow is kept in the "social_networks" preferences, and the twitter.friends set
        // must now contain "4242".
        assertTrue(app().getSharedPreferences("social_networks", 0)
                .getStringSet("twitter.friends", java.util.Collections.emptySet()).contains("4242"));
    }

    @Test
    public void actionButtonBookmarksTheAttendeeAndOpensANoteAboutThem() throws Exception {
        login("anna@example.com", "secret1");
        AttendeeProfileFragment profile = open("e1", new AttendeeProfileFragmentBuilder("a3").build());
        waitUntil(() -> profile.menuFab.findViewById(R.id.fab_bookmark) != null);

        profile.menuFab.findViewById(R.id.fab_bookmark).performClick();
        // The bookmark shows as selected right away; the wait below checks that the server copy
        // got a non-empty rev.
        assertTrue(profile.menuFab.findViewById(R.id.fab_bookmark).isSelected());
        // The bookmark is a briefcase item with id "follow_" plus the attendee id, stored in p1's
        // briefcase.
        waitUntil(() -> briefcase("follow_a3") != null && briefcase("follow_a3").path("rev").asText().length() > 0);
        assertEquals("attendee", briefcase("follow_a3").at("/attrs/targetType").asText());

        profile.menuFab.findViewById(R.id.fab_add_note).performClick();
        waitUntil(() -> shown() instanceof NewNoteFragment && shown().getView() != null
                && ((ViewGroup) shown().getView().findViewById(R.id.tags_layout)).getChildCount() == 1);
        ((EditText) shown().getView().findViewById(R.id.note_text)).setText("Ask Carla about the demo");
        // Saves through the menu item as a toolbar click would; afterwards the profile must be
        // shown again.
        shown().onOptionsItemSelected(new RoboMenuItem(R.id.menu_save_note));
        waitUntil(() -> note("Ask Carla about the demo") != null);
        assertEquals("a3", note("Ask Carla about the demo").at("/attrs/tags/0/object/id").asText());
        // back on the profile, its header pages come anew
        waitUntil(() -> shown() == profile && page(profile, ProfileInformationFragment.class) != null
                && page(profile, ProfileInformationFragment.class).getView() != null);
    }

    /**
     * Scans p1's briefcase in the server state one item at a time and returns null when no id
     * matches, so waits can poll it.
     */
    private static JsonNode briefcase(String id) {
        for (JsonNode b : server.state().at("/briefcases/p1")) {
            if (id.equals(b.path("id").asText())) return b;
        }
        return null;
    }

    /**
     * Same scan, matching on type "note" and on the text attribute.
     */
    private static JsonNode note(String text) {
        for (JsonNode b : server.state().at("/briefcases/p1")) {
            if ("note".equals(b.path("type").asText()) && text.equals(b.at("/attrs/text").asText())) return b;
        }
        return null;
    }
}
