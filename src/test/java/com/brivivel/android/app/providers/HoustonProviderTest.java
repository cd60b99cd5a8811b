/*
 * Checks HoustonProvider's application config stream against the backend test server. Tests seed
 * config storage through a PersistanceManager opened on the preference file storate_<APP_ID>_null.
 * They then count emissions: two when a stored config is followed by the server's, and one when
 * only the bundled config can be given. A separate test checks refresh's start and end states and
 * nothing else.
 */
package com.brivivel.android.app.providers;

import com.brivivel.android.app.BackendTestBase;
import com.brivivel.android.app.dagger.SystemModule;
import com.brivivel.android.app.model.config.AppStageConfig;
import com.brivivel.android.app.persistance.PersistanceManager;

import org.junit.Test;

import java.util.List;

import rx.observers.TestSubscriber;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The app's config: stored first, then the server's; 304 keeps the stored one; the bundled one
 * without store and server; refresh() reports start and end.
 */
public class HoustonProviderTest extends BackendTestBase {

    /**
     * The config version the test server holds. Stored configs get other versions so the two
     * emissions can be told apart.
     */
    private static final int SERVER_VERSION = 3;

    private PersistanceManager persistance() {
        // A new manager is opened on each call, so every read goes back to the preference file.
        return new PersistanceManager(
                app().getSharedPreferences("storate_" + APP_ID + "_null", 0),
                mapper());
    }

    private AppStageConfig storedConfig(int version) {
        // Starts from the server's own config and changes only its version. The stored copy
        // therefore differs from the server's by version alone.
        AppStageConfig stored = serverData("/configs/s_" + APP_ID, AppStageConfig.class);
        stored.version = version;
        return stored;
    }

    @Test
    public void givesStoredConfigThenServers() {
        persistance().saveApplicationConfig(storedConfig(1));

        List<AppStageConfig> configs = await(stage(null).houstonProvider().getApplicationConfig(), 2);

        assertEquals(1, configs.get(0).version);
        assertEquals(SERVER_VERSION, configs.get(1).version);
        // The server's config is also persisted, so the stored version reads 3 afterwards.
        assertEquals(SERVER_VERSION, persistance().getCurrentApplicationVersion());
    }

    @Test
    public void unchangedVersionKeepsStoredConfig() {
        // With the stored version equal to the server's, a second config must still arrive, and no
        // error may be reported.
        persistance().saveApplicationConfig(storedConfig(SERVER_VERSION));
        HoustonProvider houston = stage(null).houstonProvider();
        TestSubscriber<Throwable> errors = new TestSubscriber<>();
        houston.errors().subscribe(errors);

        List<AppStageConfig> configs = await(houston.getApplicationConfig(), 2);

        assertEquals(SERVER_VERSION, configs.get(1).version);
        assertTrue(errors.getOnNextEvents().isEmpty());
    }

    @Test
    public void withoutStoreAndServerGivesBundledConfig() {
        // Points the provider at loopback port 9, where the test expects no answer. The finally
        // block points the property back at the test server.
        System.setProperty(SystemModule.SERVER_URL_PROPERTY, "http://127.0.0.1:9/");
        try {
            List<AppStageConfig> configs = await(stage(null).houstonProvider().getApplicationConfig(), 1);

            assertEquals(APP_ID, configs.get(0).data.id);
            // The bundled config carries the app's own id and version 0.
            assertEquals(0, configs.get(0).version);
        } finally {
            System.setProperty(SystemModule.SERVER_URL_PROPERTY, server.url());
        }
    }

    @Test
    public void refreshEmitsTrueThenFalse() {
        List<Boolean> states = await(stage(null).houstonProvider().refresh(), 2);

        assertEquals(true, states.get(0));
        assertEquals(false, states.get(1));
    }
}
