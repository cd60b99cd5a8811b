/*
 * Shared helpers for the events screen tests. Before each test the server restarts from the
 * "social" seed. A fragment is opened inside ModalActivity or ModalEventActivity through the same
 * intent builders the app uses. Results are then read back through the fragment manager,
 * preferences, toasts, dialogs and started intents. The card and order helpers edit the server's
 * JSON tree through server.state().update.
 */
package com.brivivel.android.app.fragments;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.brivivel.android.app.BackendTestBase;
import com.brivivel.android.app.activities.ModalActivity;
import com.brivivel.android.app.activities.ModalEventActivity;
import com.brivivel.android.app.fragments.base.BaseFragment;
import com.brivivel.confg1yg6x.R;
import com.fasterxml.jackson.databind.node.ObjectNode;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.function.Consumer;

/**
 * The events screens in their own activities, each test against a fresh stand-in (social seed).
 */
public abstract class EventsTestBase extends BackendTestBase {

    /**
     * Runs before each test, so no test sees server data left behind by another.
     */
    @Before
    public void freshServer() {
        restart("social");
    }

    /** A modal screen of the stage showing the fragment, as the app opens it. */
    protected static ModalActivity show(BaseFragment fragment, String eventId) {
        // setup() takes the activity through its lifecycle up to resumed, so the fragment carried
        // in the intent is attached by the time this returns.
        return Robolectric.buildActivity(ModalActivity.class,
                ModalActivity.intent(RuntimeEnvironment.getApplication(), APP_ID, eventId, fragment)).setup().get();
    }

    /**
     * The same as show, but built for ModalEventActivity and its intent.
     */
    protected static ModalEventActivity showEvent(BaseFragment fragment, String eventId) {
        return Robolectric.buildActivity(ModalEventActivity.class,
                ModalEventActivity.intent(RuntimeEnvironment.getApplication(), APP_ID, eventId, fragment)).setup().get();
    }

    @SuppressWarnings("unchecked")
    protected static <F extends Fragment> F content(FragmentActivity activity) {
        // Lets queued work run before looking up content_frame. The cast is unchecked, so a wrong
        // F fails only where the caller uses the result.
        idle(0);
        return (F) activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /** Changes the stand-in's card of the event. */
    protected static void card(String eventId, Consumer<ObjectNode> change) {
        // If the data has no eventCards object or no entry for eventId, the null lookup or the
        // cast throws inside the update.
        server.state().update(root -> change.accept((ObjectNode) root.get("eventCards").get(eventId)));
    }

    /** Adds an Eventbrite order of the Eventbrite event to the stand-in. */
    protected static void order(String eventbriteEventId, String email, String orderId, String barcode, String usedBy) {
        server.state().update(root -> {
            // Each call appends a new order. Calling twice with the same orderId stores two
            // entries, and the buyer name fields are always the fixed Dana Eck values.
            ObjectNode order = root.withArray("eventbriteOrders").addObject();
            order.put("eventbriteEventId", eventbriteEventId).put("email", email).put("orderId", orderId)
                    .put("barcode", barcode).put("name", "Dana Eck").put("firstName", "Dana").put("lastName", "Eck");
            // usedBy is optional: a null leaves the key out rather than storing a JSON null.
            if (usedBy != null) {
                order.put("usedBy", usedBy);
            }
        });
    }

    /** The app's own preferences ({@code @ForApplication}). */
    protected static android.content.SharedPreferences appPreferences() {
        // Mode 0 is Context.MODE_PRIVATE, and the file read is the one named "application".
        return RuntimeEnvironment.getApplication().getSharedPreferences("application", 0);
    }

    protected static String string(int id, Object... args) {
        return RuntimeEnvironment.getApplication().getString(id, args);
    }

    protected static String latestToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** The message of the dialog shown last (the app's dialogs are support AlertDialogs). */
    protected static String latestDialogMessage() {
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // Throws a NullPointerException if no dialog has been shown or the dialog has no view with
        // android.R.id.message.
        return ((android.widget.TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    protected static Intent nextStarted(Activity activity) {
        // Each call takes one recorded start off the activity's queue, so a second call returns
        // the start after that.
        return org.robolectric.Shadows.shadowOf(activity).getNextStartedActivity();
    }
}
