package com.brivivel.android.app;

import android.os.Looper;

import com.brivivel.android.app.dagger.SystemModule;
import com.brivivel.android.app.dagger.components.AppStageComponent;
import com.brivivel.android.app.keen.KeenHelper;
import com.brivivel.android.app.providers.SocialProvider;
import com.brivivel.android.app.rest.RestClient;
import com.brivivel.android.app.rpc.RpcRequest;
import com.brivivel.stub.backend.BackendServer;
import com.fasterxml.jackson.databind.JsonNode;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

import rx.Observable;
import rx.observers.TestSubscriber;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app under Robolectric against the backend stand-in (social seed), one server per class.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestBrivivelApplication.class)
public abstract class BackendTestBase {

    protected static final String APP_ID = "confg1yg6x";

    protected static BackendServer server;

    /** Generous: the test machine is shared and slow. */
    private static final long TIMEOUT_MS = 30_000;

    @BeforeClass
    public static void startServer() {
        server = BackendServer.start("social", 0);
        System.setProperty(SystemModule.SERVER_URL_PROPERTY, server.url());
        System.setProperty(KeenHelper.KEEN_URL_PROPERTY, server.url());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
        System.clearProperty(SystemModule.SERVER_URL_PROPERTY);
    }

    /** Starts a fresh stand-in with the seed and points the app at it. */
    protected static void restart(String seed) {
        server.stop();
        server = BackendServer.start(seed, 0);
        System.setProperty(SystemModule.SERVER_URL_PROPERTY, server.url());
        System.setProperty(KeenHelper.KEEN_URL_PROPERTY, server.url());
        KeenHelper.initializeKeen(RuntimeEnvironment.getApplication());
    }

    protected static BrivivelApplication app() {
        return (BrivivelApplication) RuntimeEnvironment.getApplication();
    }

    protected static AppStageComponent stage(String eventId) {
        return app().getOrCreateAppStageComponent(APP_ID, eventId);
    }

    protected static android.content.SharedPreferences appPrefs() {
        return app().systemComponent.appPreferences();
    }

    protected static com.fasterxml.jackson.databind.ObjectMapper mapper() {
        return app().systemComponent.objectMapper();
    }

    /** A copy of the server's data at the JSON pointer, as {@code type}. */
    protected static <T> T serverData(String pointer, Class<T> type) {
        try {
            return mapper().treeToValue(server.state().at(pointer), type);
        } catch (java.io.IOException e) {
            throw new RuntimeException(e);
        }
    }

    /** Logs in through the server's login call and keeps the session as the app does. */
    protected static void login(String email, String password) {
        RestClient client = app().systemComponent.restClient();
        JsonNode reply = client.rpc(new RpcRequest("login", email, password), APP_ID, null, null)
                .toBlocking().first();
        app().systemComponent.appPreferences().edit()
                .putString(SocialProvider.SESSION_KEY, reply.get("session").asText()).commit();
    }

    /** Subscribes and runs the main looper until {@code count} values or the end arrive. */
    protected static <T> List<T> await(Observable<T> observable, int count) {
        TestSubscriber<T> subscriber = new TestSubscriber<>();
        observable.subscribe(subscriber);
        return await(subscriber, count);
    }

    protected static <T> List<T> await(TestSubscriber<T> subscriber, int count) {
        long end = System.currentTimeMillis() + TIMEOUT_MS;
        while (subscriber.getOnNextEvents().size() < count
                && subscriber.getOnCompletedEvents().isEmpty()
                && subscriber.getOnErrorEvents().isEmpty()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out; got " + subscriber.getOnNextEvents());
            }
            idle(10);
        }
        subscriber.unsubscribe();
        if (!subscriber.getOnErrorEvents().isEmpty()) {
            throw new AssertionError(subscriber.getOnErrorEvents().get(0));
        }
        return subscriber.getOnNextEvents();
    }

    /** Runs what is posted to the main thread, then sleeps a little. */
    protected static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idle();
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    /** Waits until the condition holds, running the main looper meanwhile. */
    protected static void waitUntil(java.util.concurrent.Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + TIMEOUT_MS;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                fail("condition not met in time");
            }
            idle(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
