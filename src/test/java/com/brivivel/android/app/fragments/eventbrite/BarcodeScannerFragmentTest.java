/*
 * Seeds event e2 with a ticketing event id and one order with barcode "BC-7", then opens the
 * scanner fragment in a modal event activity. Its result handler is called directly with QR
 * results. An unknown code must show the not-found toast while the progress layout is back on
 * content and the activity stays open. The known code must then finish the activity with RESULT_OK
 * and an attendee that carries the order id.
 */
package com.brivivel.android.app.fragments.eventbrite;

import android.app.Activity;

import com.brivivel.android.app.activities.ModalEventActivity;
import com.brivivel.android.app.fragments.EventsTestBase;
import com.brivivel.android.app.model.eventbrite.EventbriteAttendee;
import com.brivivel.android.app.widget.ProgressLayout;
import com.brivivel.confg1yg6x.R;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/**
 * A scanned ticket, delivered to the fragment's result handler as the scanner does: a known
 * barcode returns its attendee, an unknown one says so and scanning goes on.
 */
public class BarcodeScannerFragmentTest extends EventsTestBase {

    @Test
    public void knownBarcodeVerifiesUnknownOneResumesScanning() throws Exception {
        card("e2", c -> c.with("ticketing").put("eventId", "eb2"));
        order("eb2", "dana@example.com", "O-7", "BC-7", null);
        ModalEventActivity activity = showEvent(BarcodeScannerFragment.newInstance("e2"), null);
        BarcodeScannerFragment scanner = content(activity);

        // The unknown code goes first, so the same fragment must keep working after a miss before
        // the hit ends the activity.
        scanner.handleResult(new Result("BC-404", null, null, BarcodeFormat.QR_CODE));
        waitUntil(() -> latestToast() != null);
        assertEquals(string(R.string.ticket_not_found), latestToast());
        assertEquals(ProgressLayout.State.CONTENT, scanner.progressLayout.getState());
        assertFalse(activity.isFinishing());

        scanner.handleResult(new Result("BC-7", null, null, BarcodeFormat.QR_CODE));
        waitUntil(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        EventbriteAttendee attendee = shadowOf(activity).getResultIntent()
                .getParcelableExtra(EventbriteLoginFragment.PARAM_EVENTBRITE_ATTENDEE);
        assertEquals("O-7", attendee.orderId);
    }
}
