/*
 * Checks that the running app has its image loader, logging, crash reporter and analytics ready,
 * that an install report reaches the stub server, and that stage components are reused per key
 * until resetGraphs is called.
 */
package com.brivivel.android.app;

import com.brivivel.android.app.dagger.components.AppStageComponent;
import com.crashlytics.android.Crashlytics;
import com.squareup.picasso.Picasso;

import org.junit.Test;

import io.keen.client.java.KeenClient;
import timber.log.Timber;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * Application start: onCreate sets up images, logging, crash reporting and analytics; stage graphs
 * are built once per app and event.
 */
public class BrivivelApplicationTest extends BackendTestBase {

    @Test
    public void onCreateSetsUpServicesAndAnalyticsReachTheServer() throws Exception {
        assertNotNull(Picasso.with(app()));
        assertTrue(Timber.treeCount() > 0);
        assertNotNull(Crashlytics.getInstance().core);
        assertTrue(KeenClient.isInitialized());

        stage(null).keenHelper().reportInstall();

        // The report reaches the server later, so the test waits for the keen install list under
        // APP_ID to get an entry.
        waitUntil(() -> server.state().at("/keen/" + APP_ID + "/install").size() > 0);
    }

    @Test
    public void stageComponentsAreCachedPerAppAndEvent() {
        AppStageComponent app = stage(null);

        assertSame(app, stage(null));
        // "s_" plus the app id maps to the same component as null, while an event id such as e1
        // gets its own, reused one.
        assertSame(app, stage("s_" + APP_ID));
        assertNotSame(app, stage("e1"));
        assertSame(stage("e1"), stage("e1"));

        // Drops every cached graph, so the next stage(null) builds a new component.
        app().resetGraphs();
        assertNotSame(app, stage(null));
    }
}
