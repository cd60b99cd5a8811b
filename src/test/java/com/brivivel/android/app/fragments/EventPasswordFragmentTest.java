/*
 * Checks a protected event's password screen on its own. A wrong password gives a toast and leaves
 * the screen open. The right one finishes the screen with RESULT_OK, and the result carries the
 * Eventbrite flag that was passed to newInstance.
 */
package com.brivivel.android.app.fragments;

import android.app.Activity;

import com.brivivel.android.app.activities.ModalActivity;
import com.brivivel.confg1yg6x.R;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A protected event: its password screen refuses a wrong password and returns the right
 * one to the card, with the Eventbrite flag it was given.
 */
public class EventPasswordFragmentTest extends EventsTestBase {

    @Test
    public void wrongPasswordIsRefusedRightOneGoesBack() throws Exception {
        server.state().update(root -> root.with("eventPasswords").put("P2", "open-sesame"));
        // The flag is passed as true so that the result can be checked for it.
        ModalActivity activity = show(EventPasswordFragment.newInstance("P2", true), null);
        EventPasswordFragment password = content(activity);

        password.passwordEditText.setText("wrong");
        activity.findViewById(R.id.code_button).performClick();
        waitUntil(() -> latestToast() != null);
        assertEquals(string(R.string.wrong_event_password), latestToast());
        assertFalse(activity.isFinishing());

        password.passwordEditText.setText("open-sesame");
        activity.findViewById(R.id.code_button).performClick();
        waitUntil(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // getBooleanExtra defaults to false here, so a true value shows the flag was written into
        // the result.
        assertTrue(shadowOf(activity).getResultIntent().getBooleanExtra(EventPasswordFragment.PARAM_IS_EVENTBRITE, false));
    }
}
