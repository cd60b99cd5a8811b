/*
 * Checks the event-code screen. A wrong code gives a toast and keeps the screen open; the code of
 * a hidden event starts the card screen for that event, whose selected id is then checked.
 */
package com.brivivel.android.app.fragments;

import com.brivivel.android.app.activities.ModalActivity;
import com.brivivel.confg1yg6x.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The right code of a hidden event opens its card, a wrong one is refused.
 */
public class EventCodeFragmentTest extends EventsTestBase {

    @Test
    public void rightCodeRevealsTheEventWrongOneIsRefused() throws Exception {
        ModalActivity activity = show(EventCodeFragment.newInstance(), null);
        EventCodeFragment codeScreen = content(activity);

        codeScreen.codeEditText.setText("nope");
        activity.findViewById(R.id.code_button).performClick();
        waitUntil(() -> latestToast() != null);
        assertEquals(string(R.string.wrong_event_code), latestToast());
        assertTrue(content(activity) instanceof EventCodeFragment);

        // The spaces around the code must not stop it from matching.
        codeScreen.codeEditText.setText(" partner ");
        activity.findViewById(R.id.code_button).performClick();
        android.content.Intent[] card = {null};
        // The assignment inside the lambda keeps the started intent once it appears. That intent
        // is then used to build the card's screen.
        waitUntil(() -> (card[0] = nextStarted(activity)) != null);
        EventCardFragment shown = content(Robolectric.buildActivity(ModalActivity.class, card[0]).setup().get());
        assertEquals("e3", shown.selectedEventId);
    }
}
