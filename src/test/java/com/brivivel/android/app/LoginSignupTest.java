/*
 * Robolectric tests of the login, signup, password reset and social login screens, each opened in
 * a ModalActivity against the stub server. They type into fields and press buttons, then check one
 * of three things: an inline field error, a toast or dialog, or the server state. Which profile
 * logged in is found by reading the session token stored in app preferences under
 * SocialProvider.SESSION_KEY and looking it up in the server's /sessions map. Social login is
 * steered through asn.person.* system properties, and the failure test replaces server RPCs and
 * calls restart("social") in finally.
 */
package com.brivivel.android.app;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import com.brivivel.android.app.activities.ModalActivity;
import com.brivivel.android.app.fragments.LoginFragment;
import com.brivivel.android.app.fragments.LoginFragmentBuilder;
import com.brivivel.android.app.fragments.profile.ResetPasswordStep1Fragment;
import com.brivivel.android.app.fragments.profile.SignupFragmentBuilder;
import com.brivivel.android.app.fragments.settings.EventBadgeSettingsFragment;
import com.brivivel.android.app.providers.SocialProvider;
import com.brivivel.android.app.widget.ProgressLayout;
import com.brivivel.confg1yg6x.R;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginSignupTest extends AccountsTestBase {

    private static String storedSession() {
        // Null until a login has stored a token; the token is the key into /sessions on the
        // server.
        return app().systemComponent.appPreferences().getString(SocialProvider.SESSION_KEY, null);
    }

    @Test
    public void loginRefusesEmptyAndWrongPairsThenLogsIn() throws Exception {
        ModalActivity activity = open(LoginFragment.newInstance(null), null);
        View view = activity.findViewById(R.id.progress_layout);
        // One button submits; the checks run in order (email, then password, then the server), so
        // each step fixes one problem to reach the next.
        click(view, R.id.sign_up_button);
        assertEquals(text(R.string.please_enter_your_email_here), error(view, R.id.email_edit_text).toString());

        type(view, R.id.email_edit_text, "anna@example.com");
        click(view, R.id.sign_up_button);
        assertEquals(text(R.string.please_enter_your_password_here), error(view, R.id.password_edit_text).toString());

        type(view, R.id.password_edit_text, "wrong");
        click(view, R.id.sign_up_button);
        // A wrong password passes the local checks, and the server's refusal comes back as a
        // toast, not a field error.
        assertEquals(text(R.string.incorrect_email_or_password), awaitToast());

        type(view, R.id.password_edit_text, "secret1");
        click(view, R.id.sign_up_button);
        waitUntil(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The stored token belongs to p1, Anna's profile.
        assertEquals("p1", server.state().at("/sessions/" + storedSession()).asText());
    }

    @Test
    public void signupCreatesAndLogsInAndAUsedEmailLeadsToLogin() throws Exception {
        ModalActivity activity = open(new SignupFragmentBuilder().build(), null);
        View view = activity.findViewById(R.id.progress_layout);
        type(view, R.id.email_edit_text, "dora@example.com");
        // Five characters are refused locally as too short; the seven-character "secret4" below is
        // accepted.
        type(view, R.id.password_edit_text, "12345");
        click(view, R.id.sign_up_button);
        assertEquals(text(R.string.password_is_too_short), error(view, R.id.password_edit_text).toString());

        type(view, R.id.password_edit_text, "secret4");
        click(view, R.id.sign_up_button);
        waitUntil(() -> storedSession() != null);
        String profileId = server.state().at("/sessions/" + storedSession()).asText();
        // The new profile is linked to the brivivel network under the typed email.
        assertEquals("dora@example.com", server.state().at("/profiles/" + profileId + "/social/brivivel").asText());
        // a new account of a multi-event app goes on to its badge, over the events list
        ModalActivity signedUp = activity;
        waitUntil(() -> content(signedUp) instanceof EventBadgeSettingsFragment);
        // The activity stays open because its content changes to the badge screen instead of
        // finishing.
        assertFalse(signedUp.isFinishing());

        activity = open(new SignupFragmentBuilder().build(), null);
        view = activity.findViewById(R.id.progress_layout);
        type(view, R.id.email_edit_text, "anna@example.com");
        type(view, R.id.password_edit_text, "whatever1");
        click(view, R.id.sign_up_button);
        // An email that is already registered is refused with a dialog, not a field error.
        assertEquals(text(R.string.this_email_is_already_used_error), awaitDialogMessage());
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
        LoginFragment login = content(activity);
        // Confirming swaps the content for a LoginFragment with the email already filled in.
        assertEquals("anna@example.com", ((EditText) login.getView().findViewById(R.id.email_edit_text)).getText().toString());

        // logging in there closes the screen with its result, as from a login screen opened alone
        type(login.getView(), R.id.password_edit_text, "secret1");
        click(login.getView(), R.id.sign_up_button);
        ModalActivity loggingIn = activity;
        waitUntil(loggingIn::isFinishing);
        assertEquals(android.app.Activity.RESULT_OK, shadowOf(loggingIn).getResultCode());
    }

    @Test
    public void forgotPasswordRecordsTheRequestAndSaysSo() throws Exception {
        ModalActivity activity = open(ResetPasswordStep1Fragment.newInstance(), null);
        View view = activity.findViewById(R.id.progress_layout);
        type(view, R.id.email_edit_text, "ben@example.com");
        click(view, R.id.reset_password_button);
        // asText("") gives an empty string while the entry is missing, so the wait keeps checking
        // instead of failing.
        waitUntil(() -> server.state().at("/passwordResets/0").asText("").equals("ben@example.com"));
        waitUntil(() -> view.findViewById(R.id.reset_password_message).isShown());
        assertTrue(((android.widget.TextView) view.findViewById(R.id.reset_password_message)).getText()
                .toString().contains("ben@example.com"));
        // Once the request is sent, the message (naming the email) replaces the button.
        assertFalse(view.findViewById(R.id.reset_password_button).isShown());
    }

    @Test
    public void socialLoginOfAKnownNetworkUserLogsInAndKeepsItsMetadata() throws Exception {
        // The network user id given to the social login; the server matches it to p4, as the
        // session check shows.
        System.setProperty("asn.person.id", "4242");
        ModalActivity activity = open(LoginFragment.newInstance(null), null);
        // The twitter button becomes visible only after the screen has loaded, so the test waits
        // before clicking it.
        waitUntil(() -> activity.findViewById(R.id.twitter_login_button).isShown());
        click(activity.findViewById(R.id.progress_layout), R.id.twitter_login_button);
        // Waits for both the session and p4's stored twitter_metadata, which must mention the
        // network id.
        waitUntil(() -> storedSession() != null && !server.state().at("/profiles/p4/settings/twitter_metadata").isMissingNode());
        assertEquals("p4", server.state().at("/sessions/" + storedSession()).asText());
        assertTrue(server.state().at("/profiles/p4/settings/twitter_metadata").asText().contains("4242"));
        assertNotNull(activity);
    }

    /** A login whose follow-up fails (the event list read to route, or the social call) ends its progress with an error. */
    @Test
    public void failedRoutingOrSocialLoginEndsTheProgress() throws Exception {
        try {
            // The email login itself succeeds, but the event list read that follows fails with a
            // 500.
            server.rpc("eventList", call -> { throw new com.brivivel.stub.backend.RpcException(500, "down"); });
            ModalActivity activity = open(new LoginFragmentBuilder().nextEventId("e2").build(), null);
            View view = activity.findViewById(R.id.progress_layout);
            type(view, R.id.email_edit_text, "anna@example.com");
            type(view, R.id.password_edit_text, "secret1");
            click(view, R.id.sign_up_button);
            assertEquals(text(R.string.unknown_error), awaitToast());
            // The progress layout returns to CONTENT, so the form is usable again after the error.
            assertEquals(ProgressLayout.State.CONTENT, ((ProgressLayout) view).getState());

            System.setProperty("asn.person.id", "4242");
            // Here the login RPC itself fails for the social path, with its own toast.
            server.rpc("login", call -> { throw new com.brivivel.stub.backend.RpcException(500, "down"); });
            ModalActivity social = open(LoginFragment.newInstance(null), null);
            waitUntil(() -> social.findViewById(R.id.twitter_login_button).isShown());
            click(social.findViewById(R.id.progress_layout), R.id.twitter_login_button);
            assertEquals(text(R.string.can_not_request_social_data), awaitToast());
            assertEquals(ProgressLayout.State.CONTENT, ((ProgressLayout) social.findViewById(R.id.progress_layout)).getState());
        } finally {
            // In finally so the stub is restarted even when an assertion fails.
            restart("social");
        }
    }
}
