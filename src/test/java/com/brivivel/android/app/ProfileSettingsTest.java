/*
 * Robolectric tests of the login gate, the app settings, general and notification settings
 * screens, and logout, all against one shared stub server. The login gate is driven through a
 * FlowUtils built for an event, after the stored profile and attendee are refreshed. The settings
 * screens are opened in a ModalActivity and checked by what the server stores under
 * /profiles/.../settings and /social. Some waits tap a switch again when a profile refresh puts
 * back its old value, and idle calls space out the taps.
 */
package com.brivivel.android.app;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Checkable;

import com.brivivel.android.app.activities.LogoutActivity;
import com.brivivel.android.app.activities.ModalActivity;
import com.brivivel.android.app.fragments.WebViewFragment;
import com.brivivel.android.app.fragments.settings.AppSettingsFragment;
import com.brivivel.android.app.fragments.settings.GeneralSettingsFragment;
import com.brivivel.android.app.fragments.settings.NotificationSettingsFragment;
import com.brivivel.android.app.providers.SocialProvider;
import com.brivivel.android.app.utils.FlowUtils;
import com.brivivel.confg1yg6x.R;
import com.fasterxml.jackson.databind.node.ObjectNode;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ProfileSettingsTest extends AccountsTestBase {

    /** The tests share one server: each starts with Anna allowing messages, push and sounds. */
    @Before
    public void annaAllowsEverything() {
        // putObject replaces p1's settings with an empty object, dropping flags such as
        // disable_messaging saved by an earlier test.
        server.state().update(root -> ((ObjectNode) root.at("/profiles/p1")).putObject("settings"));
    }

    @Test
    public void loginGateOffersLoginThenRestrictsABannedAttendeeThenRuns() throws Exception {
        ModalActivity activity = open(WebViewFragment.newInstance("t", "<p>x</p>", false), "e1");
        // An array so the lambda can set the flag.
        boolean[] ran = {false};
        // With no session the action is held back and a dialog asks the user to create a profile.
        flow("e1").loginedAction(() -> ran[0] = true, activity);
        assertEquals(text(R.string.create_profile_info_message), awaitDialogMessage());
        dialog().dismiss();
        // Forgets the dismissed dialog, so the next awaitDialogMessage reads the banned message,
        // not this one.
        org.robolectric.shadows.ShadowDialog.reset();

        session("anna@example.com", "secret1");
        // Bans e1's first attendee on the server; refresh then loads it into the stored attendee
        // that the gate reads.
        server.state().update(root -> ((ObjectNode) root.path("attendees").path("e1").get(0)).put("isBanned", true));
        refresh("e1");
        flow("e1").loginedAction(() -> ran[0] = true, activity);
        assertEquals(text(R.string.profile_restricted_info_message), awaitDialogMessage());
        dialog().dismiss();

        server.state().update(root -> ((ObjectNode) root.path("attendees").path("e1").get(0)).put("isBanned", false));
        refresh("e1");
        // Once the ban is lifted, the same call runs the action.
        flow("e1").loginedAction(() -> ran[0] = true, activity);
        waitUntil(() -> ran[0]);
        idle(300);
    }

    /** The app settings screen's social panel (link and unlink) and general panel both work. */
    @Test
    public void appSettingsLinksAndUnlinksNetworksButNotTheLastAndSavesASetting() throws Exception {
        session("anna@example.com", "secret1");
        // The id and nickname the linked network reports when Anna links it.
        System.setProperty("asn.person.id", "777");
        System.setProperty("asn.person.nickname", "annat");
        ModalActivity activity = open(AppSettingsFragment.newInstance(), null);
        View twitter = activity.findViewById(R.id.twitter_checkbox);
        waitUntil(twitter::isShown);
        // Only networks the app offers show a checkbox; google stays hidden here.
        assertFalse(activity.findViewById(R.id.google_checkbox).isShown());
        // Unchecked twitter means link: the server then holds id 777 and the box becomes checked.
        click(activity.getWindow().getDecorView(), R.id.twitter_checkbox);
        waitUntil(() -> "777".equals(server.state().at("/profiles/p1/social/twitter").asText(null))
                && ((Checkable) twitter).isChecked());

        click(activity.getWindow().getDecorView(), R.id.twitter_checkbox);
        // Unlinking asks first, naming the linked account by its nickname.
        assertEquals("annat", awaitDialogMessage());
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> server.state().at("/profiles/p1/social/twitter").isMissingNode() && !((Checkable) twitter).isChecked());

        View messages = activity.findViewById(R.id.private_messages_switch);
        waitUntil(() -> ((Checkable) messages).isChecked() && messages.isShown());
        idle(50);
        // The messages switch starts checked (allowed); one tap stores disable_messaging as
        // "true".
        messages.performClick();
        waitUntil(() -> "true".equals(server.state().at("/profiles/p1/settings/disable_messaging").asText(null)));

        // p4 has twitter as its only network, so the unlink below is refused with a toast and the
        // link stays.
        session("twitter", "4242");
        await(stage(null).reactiveDataFacade().updateProfile(), 1);
        ModalActivity onlyTwitter = open(AppSettingsFragment.newInstance(), null);
        waitUntil(() -> ((Checkable) onlyTwitter.findViewById(R.id.twitter_checkbox)).isChecked());
        click(onlyTwitter.getWindow().getDecorView(), R.id.twitter_checkbox);
        awaitDialogMessage();
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("Can not disconnect last Social Network.", awaitToast());
        assertEquals("4242", server.state().at("/profiles/p4/social/twitter").asText());
    }

    /** Refreshes the stored profile and attendee, as the app does after a login. */
    private static void refresh(String eventId) {
        // Profile first, then attendee, each awaited before the next.
        await(stage(eventId).reactiveDataFacade().updateProfile(), 1);
        await(stage(eventId).reactiveDataFacade().updateMyAttendee(), 1);
    }

    private static FlowUtils flow(String eventId) {
        return new FlowUtils(stage(eventId).reactiveDataFacade(), stage(eventId).houstonProvider(), false, eventId,
                app().systemComponent.appPreferences(), mapper());
    }

    @Test
    public void settingsSaveMessagingPushAndSoundsAndOpenThePolicy() throws Exception {
        session("anna@example.com", "secret1");
        ModalActivity activity = open(GeneralSettingsFragment.newInstance("b1"), null);
        View messages = activity.findViewById(R.id.private_messages_switch);
        waitUntil(() -> ((Checkable) messages).isChecked() && messages.isShown());
        idle(50);
        messages.performClick();
        waitUntil(() -> "true".equals(server.state().at("/profiles/p1/settings/disable_messaging").asText(null)));

        click(activity.getWindow().getDecorView(), R.id.private_policy);
        waitUntil(() -> {
            // peek leaves the intent queued, so the check can repeat until the policy's
            // WebViewFragment intent appears.
            Intent next = shadowOf(app()).peekNextStartedActivity();
            return next != null && WebViewFragment.class.getName().equals(next.getStringExtra("fragmentName"));
        });

        // the screen shows the stored profile's settings before the user touches a switch
        await(stage(null).reactiveDataFacade().updateProfile(), 1);
        ModalActivity notifications = open(new NotificationSettingsFragment(), null);
        View sounds = notifications.findViewById(R.id.sounds_switch);
        View push = notifications.findViewById(R.id.push_notifications_switch);
        waitUntil(() -> ((Checkable) sounds).isChecked());
        idle(300);
        idle(10);
        sounds.performClick();
        // a profile refresh that was already under way shows the old value again: tap once more
        waitUntil(() -> (((Checkable) sounds).isChecked() && sounds.performClick() && false)
                || "true".equals(server.state().at("/profiles/p1/settings/disable_sounds").asText(null))
                && !app().systemComponent.appPreferences().getBoolean(NotificationSettingsFragment.SETTINGS_SOUND_ENABLED, true));
        // one switch after the other, as a user does: each save refreshes the profile shown
        await(stage(null).reactiveDataFacade().getProfileUpdates()
                .filter(p -> p != null && "true".equals(p.settings.get("disable_sounds"))).first(), 1);
        idle(300);
        idle(10);
        push.performClick();
        // Same pattern for push. It also requires disable_sounds to stay "true", so saving push
        // must not undo the sounds change.
        waitUntil(() -> (((Checkable) push).isChecked() && push.performClick() && false)
                || "true".equals(server.state().at("/profiles/p1/settings/disable_push").asText(null))
                && "true".equals(server.state().at("/profiles/p1/settings/disable_sounds").asText(null)));
        idle(300);
    }

    @Test
    public void logoutEndsTheSessionAndClearsStoredData() throws Exception {
        // session returns the token, which is checked later on the server.
        String token = session("ben@example.com", "secret2");
        ModalActivity activity = open(GeneralSettingsFragment.newInstance("b2"), null);
        click(activity.getWindow().getDecorView(), R.id.logout);
        // Confirms the logout dialog.
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> {
            Intent next = shadowOf(app()).peekNextStartedActivity();
            return next != null && LogoutActivity.class.getName().equals(next.getComponent().getClassName());
        });
        // The server dropped the session before LogoutActivity was started.
        assertTrue(server.state().at("/sessions/" + token).isMissingNode());
        Intent logout = shadowOf(app()).getNextStartedActivity();
        // Built from the started intent; its setup finishes it, clears the stored session and
        // starts another activity, all checked below.
        LogoutActivity done = Robolectric.buildActivity(LogoutActivity.class, logout).setup().get();
        assertTrue(done.isFinishing());
        assertNull(app().systemComponent.appPreferences().getString(SocialProvider.SESSION_KEY, null));
        assertFalse(shadowOf(app()).getNextStartedActivity() == null);
    }
}
