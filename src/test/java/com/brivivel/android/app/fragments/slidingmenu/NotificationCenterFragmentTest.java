/*
 * Checks the notification center screen after a login. It waits until the list holds all four
 * entries, then clicks one entry to confirm it starts the modal activity with the post-details
 * fragment and leads to a change in the server's briefcase state. It then clicks another entry and
 * expects a dialog to appear.
 */
package com.brivivel.android.app.fragments.slidingmenu;

import android.content.Intent;
import android.widget.ListView;

import com.brivivel.android.app.activities.ModalEventActivity;
import com.brivivel.android.app.fragments.PeopleTestBase;
import com.brivivel.android.app.fragments.PostDetailsFragment;
import com.brivivel.confg1yg6x.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** My notifications, each opening what it is about. */
public class NotificationCenterFragmentTest extends PeopleTestBase {

    @Test
    public void listsMyNotificationsAndOpensThePostOrAnnouncement() throws Exception {
        login("anna@example.com", "secret1");
        NotificationCenterFragment center = open(null, NotificationCenterFragment.newInstance());
        ListView list = (ListView) center.getView().findViewById(R.id.list);
        // The adapter fills asynchronously, so list positions only mean something once all four
        // rows are present; clicking earlier could hit a row that does not exist yet.
        waitUntil(() -> list.getAdapter().getCount() == 4);

        // newest first: the like, the announcement, the mention, the reply to my photo
        list.performItemClick(list, 3, 3);
        Intent post = shadowOf(activity).getNextStartedActivity();
        assertEquals(ModalEventActivity.class.getName(), post.getComponent().getClassName());
        assertEquals(PostDetailsFragment.class.getName(), post.getStringExtra("fragmentName"));
        // The arguments bundle is checked through its string form, so this proves only that the id
        // appears somewhere among the arguments, not under which key.
        assertTrue(post.getBundleExtra("fragmentArgs").toString().contains("000000000103"));
        // Opening the item has a server-side effect that shows up later, so the test polls until
        // the given id appears under /briefcases/p1.
        waitUntil(() -> server.state().at("/briefcases/p1").toString().contains("000000000201"));

        // Position 1 is the announcement in the newest-first order, and it is expected to open a
        // dialog over the screen.
        list.performItemClick(list, 1, 1);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
