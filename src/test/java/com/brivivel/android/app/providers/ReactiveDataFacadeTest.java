/*
 * Fills the social data of two facades through their update* calls: an app-wide one from
 * stage(null) and one for event e1. The test then changes the server, resets the app's graphs, and
 * checks that the facades built afterwards first give the values kept from before the change. The
 * isBanned change is what shows that the kept profile was read rather than the server's.
 */
package com.brivivel.android.app.providers;

import com.brivivel.android.app.BackendTestBase;
import com.brivivel.android.app.model.attendee.Attendee;
import com.brivivel.android.app.model.notifications.Notification;
import com.brivivel.android.app.model.profile.Profile;
import com.brivivel.android.app.model.requestademo.SocialSettings;

import org.junit.Test;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

/**
 * Cached social data: the update* calls fill from the server and persist; after a restart of the
 * data layer the get*Updates calls give the kept values first.
 */
public class ReactiveDataFacadeTest extends BackendTestBase {

    @Test
    public void fillsFromServerAndReadsBackAfterRestart() {
        login("anna@example.com", "secret1");
        ReactiveDataFacade app = stage(null).reactiveDataFacade();
        ReactiveDataFacade event = stage("e1").reactiveDataFacade();

        // Each update* call is awaited for its first emission only.
        Profile profile = await(app.updateProfile(), 1).get(0);
        List<Attendee> attendees = await(event.updateAttendeeAll(), 1).get(0);
        List<ReactiveDataFacade.EventCardTuple> tuples = await(app.updateEventTuplesList(), 1).get(0);
        List<Notification> notifications = await(app.updateNotifications(), 1).get(0);
        SocialSettings settings = await(app.updateSocialSettings(), 1).get(0);

        assertEquals("p1", profile.id);
        assertFalse(attendees.isEmpty());
        assertFalse(tuples.isEmpty());
        assertNotNull(tuples.get(0).second);
        assertNotNull(settings);

        // The server changes, the data layer restarts: the stored values come first.
        server.state().update(root -> root.with("profiles").with("p1").put("isBanned", true));
        // After the reset, the facades come from new stage() calls. The server now says isBanned
        // is true, so a false isBanned can only come from what was kept.
        app().resetGraphs();
        ReactiveDataFacade restarted = stage(null).reactiveDataFacade();

        assertEquals("p1", await(restarted.getProfileUpdates(), 1).get(0).id);
        assertFalse(await(restarted.getProfileUpdates(), 1).get(0).isBanned);
        // Attendees belong to an event, so they are read from a new e1 stage rather than from the
        // app-wide facade.
        assertEquals(attendees.size(),
                await(stage("e1").reactiveDataFacade().getAttendeeAllUpdates(), 1).get(0).size());
        assertEquals(tuples.size(), await(restarted.getEventTuplesListUpdates(), 1).get(0).size());
        assertEquals(notifications.size(), await(restarted.getNotifications(), 1).get(0).size());
    }
}
