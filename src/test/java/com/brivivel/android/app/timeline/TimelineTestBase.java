package com.brivivel.android.app.timeline;

import android.content.Context;

import com.brivivel.android.app.BackendTestBase;
import com.brivivel.android.app.dagger.components.AppStageComponent;
import com.fasterxml.jackson.databind.JsonNode;

import org.junit.Before;

/** Anna (attendee a1) logged in to event e1 against a fresh backend stand-in. */
public abstract class TimelineTestBase extends BackendTestBase {

    protected AppStageComponent component;
    protected Context context;

    @Before
    public void loginAnna() {
        restart("social");
        login("anna@example.com", "secret1");
        context = app();
        component = stage("e1");
    }

    /** The server's copy of the e1 timeline item with this text, or null. */
    protected static JsonNode serverPost(String text) {
        for (JsonNode item : server.state().at("/timeline/e1")) {
            if (text.equals(item.path("attrs").path("text").asText())) return item;
        }
        return null;
    }

    protected static void waitFor(java.util.concurrent.Callable<Boolean> condition) {
        try {
            waitUntil(condition);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
