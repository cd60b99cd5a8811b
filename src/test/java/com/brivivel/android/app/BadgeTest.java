/*
 * Robolectric tests that drive the badge screen in a ModalActivity and then check what the stub
 * server stored. Each test starts a session and opens EventBadgeSettingsFragment through one of
 * its factory methods. It waits for the nested badge panel to load, changes fields, tags or the
 * photo, submits through the menu, and reads the saved badge back from server.state() as JSON. The
 * helpers find the panel, its text fields and tag views, submit the form, and hand activity
 * results back to the screen. One system property, set by the photo test, is cleared after every
 * test by clearAvatar.
 */
package com.brivivel.android.app;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.brivivel.android.app.activities.ModalActivity;
import com.brivivel.android.app.activities.PhotoActivity;
import com.brivivel.android.app.fragments.EventCardFragment;
import com.brivivel.android.app.fragments.TimeLineFragment;
import com.brivivel.android.app.fragments.eventbrite.EventbriteLoginFragment;
import com.brivivel.android.app.fragments.settings.BadgePanelFragment;
import com.brivivel.android.app.fragments.settings.EventBadgeSettingsFragment;
import com.brivivel.android.app.model.ProfileDataBundle;
import com.brivivel.android.app.model.eventbrite.EventbriteAttendee;
import com.brivivel.confg1yg6x.R;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Base64;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Editing my badge, the scenarios of the badge screen, the badge photo. */
public class BadgeTest extends AccountsTestBase {

    /** The badge form of the screen, once it shows the badge and the tags. */
    private static BadgePanelFragment panel(ModalActivity activity) throws Exception {
        // The panel is a child fragment that appears after the screen itself, so the lookup is
        // repeated until it exists and reports its badge as loaded.
        EventBadgeSettingsFragment screen = content(activity);
        waitUntil(() -> {
            BadgePanelFragment panel = (BadgePanelFragment) screen.getChildFragmentManager()
                    .findFragmentById(R.id.badge_edit_panel);
            return panel != null && panel.isBadgeLoaded();
        });
        // Looked up a second time because the panel found inside the lambda can't leave it; the
        // wait above makes sure this finds a loaded panel.
        return (BadgePanelFragment) screen.getChildFragmentManager().findFragmentById(R.id.badge_edit_panel);
    }

    /**
     * The cast is unchecked, so an id of a view that is not a TextView fails with
     * ClassCastException.
     */
    private static TextView field(BadgePanelFragment panel, int id) {
        return (TextView) panel.getView().findViewById(id);
    }

    private static CheckedTextView tag(BadgePanelFragment panel, String name) {
        // Tags are the children of one layout, matched on their exact shown text; the first child
        // whose text equals name wins.
        ViewGroup tags = (ViewGroup) panel.getView().findViewById(R.id.interests_tags_layout);
        for (int i = 0; i < tags.getChildCount(); i++) {
            if (name.equals(((TextView) tags.getChildAt(i)).getText().toString())) {
                return (CheckedTextView) tags.getChildAt(i);
            }
        }
        // Failing here names the missing tag, instead of returning null and failing later on a
        // click.
        throw new AssertionError("no tag " + name);
    }

    private static void submit(ModalActivity activity) {
        // Forgets the dialogs shown so far, so a dialog from an earlier step is not taken as the
        // answer to this submit.
        ShadowDialog.reset();
        // Submit is an options-menu item, so it is clicked through the activity's shadow rather
        // than as a view.
        shadowOf(activity).clickMenuItem(R.id.submit);
        idle(0);
    }

    private static JsonNode badge(String profileId) {
        // JSON pointer to the attributes of the profile's first badge, for example
        // "/badges/p1/0/attrs"; the create test reads indexes 1 and 2 directly.
        return server.state().at("/badges/" + profileId + "/0/attrs");
    }

    @Test
    public void editMyBadgeSavesFieldsAndTagsRefusesNoNameAndAsksOnBack() throws Exception {
        session("anna@example.com", "secret1");
        ModalActivity activity = open(EventBadgeSettingsFragment.newInstanceEditProfile("b1"), "e1");
        BadgePanelFragment panel = panel(activity);
        assertEquals("Anna Berg", field(panel, R.id.name_edit_text).getText().toString());
        // An empty name must be refused before any save: the dialog appears and the screen stays
        // open with the form.
        field(panel, R.id.name_edit_text).setText("");
        submit(activity);
        assertEquals(text(R.string.plase_enter_your_name), awaitDialogMessage());

        field(panel, R.id.name_edit_text).setText("Anna B. Berg");
        field(panel, R.id.bio_edit_text).setText("Runs the app team.");
        // Only "Mobile" is ticked, so the saved tags list holds one entry, whose id t2 is checked
        // below.
        tag(panel, "Mobile").performClick();
        submit(activity);
        // Finishing the activity is the sign that the save went through.
        waitUntil(activity::isFinishing);
        assertEquals("Anna B. Berg", badge("p1").path("name").asText());
        assertEquals("Runs the app team.", badge("p1").path("bio").asText());
        assertEquals("t2", badge("p1").path("tags").path(0).path("id").asText());

        // reopened: the saved values are shown; Back with a change asks save / discard / stay
        activity = open(EventBadgeSettingsFragment.newInstanceEditProfile("b1"), "e1");
        panel = panel(activity);
        assertEquals("Anna B. Berg", field(panel, R.id.name_edit_text).getText().toString());
        assertTrue(tag(panel, "Mobile").isChecked());
        assertFalse(tag(panel, "Design").isChecked());
        // Reopened with no change, Back leaves at once without the save question.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());

        activity = open(EventBadgeSettingsFragment.newInstanceEditProfile("b1"), "e1");
        panel = panel(activity);
        field(panel, R.id.company_edit_text).setText("Southwind");
        activity.onBackPressed();
        assertEquals(text(R.string.want_to_save_changes), awaitDialogMessage());
        // Neutral means stay: the dialog closes and the screen keeps the unsaved company.
        dialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        idle(0);
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        awaitDialogMessage();
        // Negative discards: the screen finishes, and the server still holds the old company
        // "Northwind".
        dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle(0);
        assertTrue(activity.isFinishing());
        assertEquals("Northwind", badge("p1").path("company").asText());

        activity = open(EventBadgeSettingsFragment.newInstanceEditProfile("b1"), "e1");
        panel = panel(activity);
        field(panel, R.id.company_edit_text).setText("Southwind");
        activity.onBackPressed();
        awaitDialogMessage();
        // Positive saves and then leaves, so the wait below ends only after the new company is
        // stored.
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // activity is reassigned in this test, so it is copied into a final local that the lambda
        // can capture.
        ModalActivity saving = activity;
        waitUntil(saving::isFinishing);
        assertEquals("Southwind", badge("p1").path("company").asText());
    }

    @Test
    public void backOnAnUntouchedBadgeWithAnEmptyFieldLeavesWithoutAsking() throws Exception {
        session("twitter", "4242");
        // Badge b4 of the twitter account with no event; one of its fields is empty as loaded, and
        // that alone must not count as a change.
        ModalActivity activity = open(EventBadgeSettingsFragment.newInstanceEditProfile("b4"), null);
        panel(activity);
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    private static ProfileDataBundle data(String name) {
        // The prefill for the create and complete screens: the given name and a fixed company.
        ProfileDataBundle data = new ProfileDataBundle();
        data.name = name;
        data.company = "Contoso";
        return data;
    }

    @Test
    public void createABadgeAndCompleteMyProfileEndWhereTheirCodeSays() throws Exception {
        session("ben@example.com", "secret2");
        // Creating a badge adds a second badge for p2 (index 1) and ends without starting any
        // other screen.
        ModalActivity activity = open(EventBadgeSettingsFragment.newInstanceCreateBadgeME(data("Ben C.")), null);
        BadgePanelFragment panel = panel(activity);
        assertEquals("Ben C.", field(panel, R.id.name_edit_text).getText().toString());
        submit(activity);
        waitUntil(activity::isFinishing);
        assertEquals("Ben C.", server.state().at("/badges/p2/1/attrs/name").asText());
        assertNull(shadowOf(activity).getNextStartedActivity());

        activity = open(EventBadgeSettingsFragment.newInstanceCompleteProfileME(data("Ben Cole"), "e2"), null);
        // Completing a profile for event e2 is titled complete_profile and saves p2's badge at
        // index 2.
        assertEquals(text(R.string.complete_profile), activity.getSupportActionBar().getTitle());
        panel = panel(activity);
        submit(activity);
        waitUntil(activity::isFinishing);
        // Lets the queued work after finishing run before the started activity is read.
        idle(0);
        assertEquals("Ben Cole", server.state().at("/badges/p2/2/attrs/name").asText());
        // The screen then opens the event's card: a ModalActivity-style intent naming
        // EventCardFragment with selectedEventId e2.
        Intent card = shadowOf(activity).getNextStartedActivity();
        assertEquals(EventCardFragment.class.getName(), card.getStringExtra("fragmentName"));
        assertEquals("e2", card.getBundleExtra("fragmentArgs").getString("selectedEventId"));
    }

    @Test
    public void completeMyProfileChecksInWithTheTicketAndAUsedTicketLeadsBackToEventbrite() throws Exception {
        // Ties event e2 to ticketing event eb2 and adds two orders for Carla: O-7 already used by
        // p1, and O-8 still free.
        server.state().update(root -> {
            ((ObjectNode) root.path("eventCards").path("e2").path("ticketing")).put("eventId", "eb2");
            root.withArray("eventbriteOrders").addObject().put("eventbriteEventId", "eb2")
                    .put("email", "carla@example.com").put("orderId", "O-7").put("usedBy", "p1");
            root.withArray("eventbriteOrders").addObject().put("eventbriteEventId", "eb2")
                    .put("email", "carla@example.com").put("orderId", "O-8");
        });
        session("carla@example.com", "secret3");
        EventbriteAttendee ticket = new EventbriteAttendee();
        ticket.email = "carla@example.com";
        ticket.orderId = "O-7";
        ModalActivity activity = open(EventBadgeSettingsFragment.newInstanceCompleteProfileSE(data("Carla D."), ticket), "e2");
        panel(activity);
        submit(activity);
        // Order O-7 is taken, so the save is refused with a dialog.
        assertEquals(text(R.string.ticket_is_already_used_try_again), awaitDialogMessage());
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
        // Confirming that dialog swaps the screen's content for the Eventbrite login.
        assertTrue(content(activity) instanceof EventbriteLoginFragment);

        // With the free order O-8 the check-in succeeds. The order gets usedBy p3, the new
        // profile, and e2's second attendee holds that profile with the given name.
        ticket.orderId = "O-8";
        activity = open(EventBadgeSettingsFragment.newInstanceCompleteProfileSE(data("Carla Diaz"), ticket), "e2");
        panel(activity);
        submit(activity);
        // Final copy of activity for the lambda, as above.
        ModalActivity done = activity;
        waitUntil(() -> content(done) instanceof TimeLineFragment);
        assertEquals("p3", server.state().at("/eventbriteOrders/1/usedBy").asText());
        JsonNode attendee = server.state().at("/attendees/e2/1");
        assertEquals("p3", attendee.path("profile").path("id").asText());
        assertEquals("Carla Diaz", attendee.path("badge").path("attrs").path("name").asText());
    }

    /** Taps the badge photo and picks the row of the source dialog. */
    private static void pick(BadgePanelFragment panel, int row) {
        // Row order, as the test uses it: 0 camera, 1 gallery, 2 the linked network's avatar, 3
        // remove.
        panel.getView().findViewById(R.id.avatar_image_view).performClick();
        idle(0);
        ListView rows = dialog().getListView();
        // performItemClick needs the row's view, so the adapter builds one with no view to reuse;
        // position and id are both row.
        rows.performItemClick(rows.getAdapter().getView(row, null, rows), row, row);
        idle(0);
    }

    /** Picasso delivers its loads in batches after a short delay: the clock moves on while waiting. */
    private static boolean shown(ImageView photo) {
        // Moves the fake clock 250 ms on each check, so a waitUntil over shown keeps time
        // advancing until the batched load lands.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        // Shown means visible, holding a bitmap, and with the add-photo placeholder next to it
        // hidden.
        return photo.isShown() && photo.getDrawable() instanceof BitmapDrawable
                && !((View) photo.getParent()).findViewById(R.id.add_photo_view).isShown();
    }

    /** Gives the screen the result of the activity it started, as Android does. */
    private static void deliver(ModalActivity activity, ShadowActivity.IntentForResult asked, Activity answer) {
        // The code and data are whatever the built PhotoActivity passed to setResult, read from
        // its shadow.
        shadowOf(activity).receiveResult(asked.intent, shadowOf(answer).getResultCode(), shadowOf(answer).getResultIntent());
        idle(0);
    }

    /** The bytes the image store keeps under the saved icon's URL. */
    private static String savedIcon(String profileId) {
        // The icon URL must point into the server's images/ path; its last segment is the key, so
        // ".../images/abc" is read at "/images/abc".
        String url = badge(profileId).path("icon").asText();
        assertTrue(url, url.startsWith(server.url() + "images/"));
        return server.state().at("/images/" + url.substring(url.lastIndexOf('/') + 1)).asText();
    }

    private static String base64(File file) throws Exception {
        // Same Base64 encoding as the stored image strings, so files and stored icons compare as
        // strings.
        return Base64.getEncoder().encodeToString(Files.readAllBytes(file.toPath()));
    }

    @After
    public void clearAvatar() {
        // Set by the photo test; cleared so later tests don't see a network avatar.
        System.clearProperty("asn.person.avatarURL");
    }

    @Test
    public void badgePhotoFromCameraGalleryOrNetworkIsUploadedShownAndSavedAndCanBeRemoved() throws Exception {
        session("twitter", "4242");
        // Brings the stored profile up to date for this session before the screen reads it.
        await(stage(null).reactiveDataFacade().updateProfile(), 1);
        ModalActivity activity = open(EventBadgeSettingsFragment.newInstanceEditProfile("b4"), null);
        BadgePanelFragment panel = panel(activity);

        pick(panel, 0);
        ShadowActivity.IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
        // The camera screen is built from the intent the badge screen started; tapping take_photo
        // sets its result.
        PhotoActivity shot = Robolectric.buildActivity(PhotoActivity.class, camera.intent).setup().get();
        shot.findViewById(R.id.take_photo_button).performClick();
        deliver(activity, camera, shot);
        // The first picked photo is uploaded, so the image store grows to one entry.
        waitUntil(() -> server.state().at("/images").size() == 1);

        File picture = new File(app().getCacheDir(), "picked.png");
        // A 4 x 2 RGB PNG in the cache directory serves as the gallery pick.
        ImageIO.write(new BufferedImage(4, 2, BufferedImage.TYPE_INT_RGB), "png", picture);
        pick(panel, 1);
        ShadowActivity.IntentForResult gallery = shadowOf(activity).getNextStartedActivityForResult();
        // The gallery answers directly with the file's URI; the badge screen then starts a crop
        // step, which is another PhotoActivity.
        shadowOf(activity).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        ShadowActivity.IntentForResult crop = shadowOf(activity).getNextStartedActivityForResult();
        PhotoActivity cropped = Robolectric.buildActivity(PhotoActivity.class, crop.intent).setup().get();
        deliver(activity, crop, cropped);
        ImageView photo = (ImageView) panel.getView().findViewById(R.id.avatar_image_view);
        // Both the shown bitmap and the second upload are awaited before saving.
        waitUntil(() -> shown(photo) && server.state().at("/images").size() == 2);
        submit(activity);
        waitUntil(activity::isFinishing);
        // The saved icon holds exactly the bytes of the file the crop step returned under
        // RESULT_IMAGE_PATH.
        assertEquals(base64(new File(shadowOf(cropped).getResultIntent().getStringExtra(PhotoActivity.RESULT_IMAGE_PATH))),
                savedIcon("p4"));

        // reopened, the saved photo shows; the linked network's avatar replaces it
        String avatar = base64(picture);
        // The server serves the gallery PNG as avatar.png, and the property points the linked
        // network's avatar URL at it.
        server.state().update(root -> root.with("images").put("avatar.png", avatar));
        System.setProperty("asn.person.avatarURL", server.url() + "images/avatar.png");
        activity = open(EventBadgeSettingsFragment.newInstanceEditProfile("b4"), null);
        panel = panel(activity);
        ImageView saved = (ImageView) panel.getView().findViewById(R.id.avatar_image_view);
        waitUntil(() -> shown(saved));
        pick(panel, 2);
        // Picking the network avatar takes the image count from 2 to 4.
        waitUntil(() -> server.state().at("/images").size() == 4);
        submit(activity);
        waitUntil(activity::isFinishing);
        assertEquals(avatar, savedIcon("p4"));

        activity = open(EventBadgeSettingsFragment.newInstanceEditProfile("b4"), null);
        panel = panel(activity);
        ImageView removed = (ImageView) panel.getView().findViewById(R.id.avatar_image_view);
        waitUntil(() -> shown(removed));
        // Remove clears the photo at once: the placeholder shows again before any save.
        pick(panel, 3);
        assertTrue(panel.getView().findViewById(R.id.add_photo_view).isShown());
        submit(activity);
        waitUntil(activity::isFinishing);
        // After saving, the badge's icon is a JSON null.
        assertTrue(badge("p4").path("icon").isNull());
    }
}
