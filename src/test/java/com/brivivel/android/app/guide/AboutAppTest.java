/*
 * Shows the about screen and the demo request form inside the guide test activity and checks their
 * effects. It covers the header text, the intents started by the contact rows, and what reaches
 * the fake server's demoRequests list. The form is tried with an empty field, then a malformed
 * address, then valid input, and the server list is read after each attempt.
 */
package com.brivivel.android.app.guide;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.brivivel.android.app.fragments.PoweredByBrivivelFragment;
import com.brivivel.android.app.fragments.RequestADemoFragment;
import com.brivivel.confg1yg6x.R;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * About the app: app id and version, mail and call; request a demo: recorded by the server, an
 * empty or malformed field refused.
 */
public class AboutAppTest extends GuideTestBase {

    @Test
    public void showsAppIdAndOpensMailAndDialer() throws Exception {
        PoweredByBrivivelFragment about = show(PoweredByBrivivelFragment.newInstance());

        // The expected text is fixed and includes three spaces between the id part and the version
        // part.
        assertEquals("App ID: " + APP_ID + "   Version: v2.6.6.8",
                ((TextView) about.getView().findViewById(R.id.app_id)).getText().toString());

        click(about.getView().findViewById(R.id.contact_us_email_container));
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // The mail row starts a chooser; the actual send intent is wrapped inside it as
        // EXTRA_INTENT.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("support@helpdesk.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

        click(about.getView().findViewById(R.id.contact_us_call_container));
        Intent dial = shadowOf(activity).getNextStartedActivity();
        // ACTION_DIAL opens the dialer with the number filled in rather than placing the call.
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:1-555-010-0199", dial.getDataString());
    }

    @Test
    public void requestADemoIsRecordedByTheServer() throws Exception {
        PoweredByBrivivelFragment about = show(PoweredByBrivivelFragment.newInstance());
        click(about.getView().findViewById(R.id.request_a_demo_button));
        // The demo form replaces the about screen asynchronously, and its view must exist before
        // any field can be filled.
        waitUntil(() -> current() instanceof RequestADemoFragment && current().getView() != null);
        RequestADemoFragment demo = (RequestADemoFragment) current();

        // An empty surname must be refused, with the error shown on that field.
        fill(demo, "lea@example.com", "Lea", "", "Northwind");
        click(demo.getView().findViewById(R.id.send_button));
        assertNotNull(((EditText) demo.getView().findViewById(R.id.surname_edit_text)).getError());

        // An address without an at sign must fail the email check even though every other field is
        // filled.
        fill(demo, "lea.example.com", "Lea", "Moor", "Northwind");
        click(demo.getView().findViewById(R.id.send_button));
        assertNotNull(((EditText) demo.getView().findViewById(R.id.email_edit_text)).getError());
        // Idling gives any stray request time to arrive, so a zero count proves that neither
        // refused attempt reached the server.
        idle(50);
        assertEquals(0, server.state().at("/demoRequests").size());

        fill(demo, "lea@example.com", "Lea", "Moor", "Northwind");
        click(demo.getView().findViewById(R.id.send_button));
        // The valid form creates exactly one record, stored at index 0 with the typed values.
        waitUntil(() -> server.state().at("/demoRequests").size() == 1);
        assertEquals("Moor", server.state().at("/demoRequests/0/surname").asText());
        assertTrue(server.state().at("/demoRequests/0/email").asText().equals("lea@example.com"));
    }

    /**
     * Sets all four fields on every call, so each attempt starts from known values rather than
     * whatever the previous attempt left behind.
     */
    private static void fill(RequestADemoFragment demo, String email, String name, String surname, String organisation) {
        ((EditText) demo.getView().findViewById(R.id.email_edit_text)).setText(email);
        ((EditText) demo.getView().findViewById(R.id.name_edit_text)).setText(name);
        ((EditText) demo.getView().findViewById(R.id.surname_edit_text)).setText(surname);
        ((EditText) demo.getView().findViewById(R.id.organisation_edit_text)).setText(organisation);
    }
}
