/*
 * Shared helpers for tests that start screens as Android would: the app-info path property,
 * waiting for the next started activity, the fragment in content_frame and the left menu's feature
 * rows.
 */
package com.brivivel.android.app.activities;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.brivivel.android.app.BackendTestBase;
import com.brivivel.android.app.model.features.base.Feature;
import com.brivivel.confg1yg6x.R;

import org.junit.After;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** Starting the app's screens as Android would, against the backend stand-in. */
public abstract class StartTestBase extends BackendTestBase {

    /**
     * The system property holding the app-info file's path; tests set it, and clearAppInfo removes
     * it so it cannot carry over into the next test.
     */
    protected static final String APP_INFO = "brivivel.app.info";

    @After
    public void clearAppInfo() {
        System.clearProperty(APP_INFO);
    }

    /** Waits until {@code activity} starts another screen (the splash after its time). */
    protected static Intent nextScreen(Activity activity) throws Exception {
        // A one-element array lets the lambda keep the intent it polled; each poll takes the next
        // started intent from the shadow.
        Intent[] next = new Intent[1];
        waitUntil(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertNotNull(next[0]);
        return next[0];
    }

    protected static Fragment content(FragmentActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /** The names of the feature rows of the left menu. */
    public static List<String> menuRows(Activity activity) {
        List<String> rows = new ArrayList<>();
        ListAdapter adapter = ((ListView) activity.findViewById(R.id.menu_list_view)).getAdapter();
        // With no adapter yet the list is empty. Only Feature items count, so any other rows are
        // skipped.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            if (adapter.getItem(i) instanceof Feature) {
                rows.add(((Feature) adapter.getItem(i)).name);
            }
        }
        return rows;
    }
}
