package com.brivivel.android.app;

import android.view.View;

import com.brivivel.android.app.activities.ModalActivity;
import com.brivivel.android.app.fragments.profile.AddEmailFragment;
import com.brivivel.android.app.fragments.profile.ChangeEmailFragment;
import com.brivivel.android.app.fragments.profile.ChangePasswordFragment;
import com.brivivel.confg1yg6x.R;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class AccountChangeTest extends AccountsTestBase {

    @Test
    public void addEmailToASocialOnlyAccountRefusesBadInput() throws Exception {
        // Logging in with a network and user id gives an account with no email yet, which the seed
        // stores as profile p4.
        session("twitter", "4242");
        ModalActivity activity = open(new AddEmailFragment(), null);
        View view = activity.findViewById(R.id.progress_layout);
        // The address has no @ and is refused with an error on the field.
        type(view, R.id.email_edit_text, "pat.example.com");
        click(view, R.id.add_email_button);
        assertEquals(text(R.string.email_is_not_valid), error(view, R.id.email_edit_text).toString());
        type(view, R.id.email_edit_text, "pat@example.com");
        // "12345" (five characters) is refused and "secret9" (seven) is accepted, so the minimum
        // length is above five and at most seven.
        type(view, R.id.password_edit_text, "12345");
        click(view, R.id.add_email_button);
        assertEquals(text(R.string.password_is_too_short), error(view, R.id.password_edit_text).toString());
        type(view, R.id.password_edit_text, "secret9");
        click(view, R.id.add_email_button);
        // A successful submit finishes the activity, so waiting for that means the server call is
        // done before its state is read.
        waitUntil(activity::isFinishing);
        assertEquals("pat@example.com", server.state().at("/profiles/p4/social/brivivel").asText(null));
    }

    @Test
    public void changeEmailNeedsTheCurrentPassword() throws Exception {
        session("carla@example.com", "secret3");
        ModalActivity activity = open(ChangeEmailFragment.newInstance(), null);
        View view = activity.findViewById(R.id.progress_layout);
        // A wrong current password is refused in a dialog, not as a field error.
        type(view, R.id.current_password, "nope");
        type(view, R.id.new_email, "carla2@example.com");
        // This screen's submit button also has the id change_password.
        click(view, R.id.change_password);
        assertEquals(text(R.string.error_please_check_your_current_password), awaitDialogMessage());
        type(view, R.id.current_password, "secret3");
        click(view, R.id.change_password);
        waitUntil(activity::isFinishing);
        assertEquals("carla2@example.com", server.state().at("/profiles/p3/social/brivivel").asText(null));
    }

    @Test
    public void changePasswordRefusesAShortOneAndAWrongCurrentOne() throws Exception {
        session("ben@example.com", "secret2");
        ModalActivity activity = open(ChangePasswordFragment.newInstance(), null);
        View view = activity.findViewById(R.id.progress_layout);
        type(view, R.id.current_password, "secret2");
        // The correct current password is given here, so the failure shown is the field error for
        // the three-character new password.
        type(view, R.id.new_password, "abc");
        click(view, R.id.change_password);
        assertEquals(text(R.string.password_is_too_short), error(view, R.id.new_password).toString());
        type(view, R.id.current_password, "wrong");
        type(view, R.id.new_password, "brandnew2");
        click(view, R.id.change_password);
        assertEquals(text(R.string.error_please_check_your_current_password), awaitDialogMessage());
        // The new password field still holds "brandnew2" from the previous attempt, so only the
        // current password is typed again.
        type(view, R.id.current_password, "secret2");
        click(view, R.id.change_password);
        waitUntil(activity::isFinishing);
        assertEquals("brandnew2", server.state().at("/accounts/1/password").asText());
    }
}
