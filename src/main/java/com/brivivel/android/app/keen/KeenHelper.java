/*
 * Sends usage analytics events to Keen. initializeKeen sets up the shared KeenClient once per
 * process, points it at another server when a system property is set, and makes the app's builder
 * id its default project; it has to run before reporting, because report drops an event when the
 * client is not initialized. Each helper is injected per app stage with the app id and event id.
 * Every public method hands report a collection name and alternating keys and values; report adds
 * the two ids and queues the event asynchronously.
 */
package com.brivivel.android.app.keen;

import android.content.Context;
import android.support.annotation.Nullable;

import com.brivivel.android.app.dagger.AppStageScope;
import com.brivivel.android.app.dagger.annotations.AppId;
import com.brivivel.android.app.dagger.annotations.EventId;
import com.brivivel.android.app.model.ads.Advertisement;
import com.brivivel.android.app.model.timeline.quickpoll.QuickPollTimeLineItem;
import com.brivivel.android.app.model.features.base.Feature;
import com.brivivel.confg1yg6x.R;

import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;

import io.keen.client.java.JavaKeenClientBuilder;
import io.keen.client.java.KeenClient;
import io.keen.client.java.KeenProject;

/**
 * Usage analytics: each report is one Keen event of the stage (app id, event id) in its own
 * collection, sent in the background.
 */
@AppStageScope
public class KeenHelper {

    /** Base URL of the analytics server (default: the Keen service). */
    public static final String KEEN_URL_PROPERTY = "brivivel.keen.url";

    /**
     * Both ids go into every event; eventId is nullable, and then event_id is stored as null.
     */
    private final String appId;
    private final String eventId;

    @Inject
    public KeenHelper(@AppId String appId,
                      @Nullable @EventId String eventId) {
        this.appId = appId;
        this.eventId = eventId;
    }

    /** Sets up the client once per process, for the app's own project. */
    public static void initializeKeen(Context context) {
        // The guard stops a second call from initializing again, but the base URL and project are
        // still set on every call.
        if (!KeenClient.isInitialized()) {
            KeenClient.initialize(new JavaKeenClientBuilder().build());
        }
        KeenClient client = KeenClient.client();
        String url = System.getProperty(KEEN_URL_PROPERTY);
        // The regex strips all trailing slashes, for example "host//" becomes "host", so the path
        // the client appends does not get a doubled slash.
        if (url != null) {
            // The client appends "/3.0/projects/...".
            client.setBaseUrl(url.replaceAll("/+$", ""));
        }
        String project = context.getString(R.string.builder_app_id);
        // The same string serves as project id and write key, with no read key.
        client.setDefaultProject(new KeenProject(project, project, null));
    }

    /**
     * Keys and values alternate; each key must be a String or the cast throws, and with an odd
     * count the last key is dropped, for example ("a", 1, "b") stores only "a".
     */
    private void report(String collection, Object... keysAndValues) {
        Map<String, Object> event = new HashMap<>();
        // The fixed ids go in first, so a caller pair with the key "app_id" or "event_id" would
        // overwrite them.
        event.put("app_id", appId);
        event.put("event_id", eventId);
        for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
            event.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        // When the client is not initialized the event is silently lost, with no error.
        if (KeenClient.isInitialized()) {
            KeenClient.client().addEventAsync(collection, event);
        }
    }

    public void reportInstall() {
        report("install");
    }

    public void reportViewTimeline() {
        report("view_timeline");
    }

    public void reportViewQuickPoll(QuickPollTimeLineItem.Entry poll) {
        report("view_quick_poll", "poll_id", poll.id);
    }

    /**
     * Same collection as the one-argument overload, plus the type and id of the screen the poll
     * was viewed from.
     */
    public void reportViewQuickPoll(QuickPollTimeLineItem.Entry poll, String contextType, String contextId) {
        report("view_quick_poll", "poll_id", poll.id, "context_type", contextType, "context_id", contextId);
    }

    public void reportAppSearch(String query) {
        report("app_search", "query", query);
    }

    public void reportFeatureSearch(String query, String featureId) {
        report("feature_search", "query", query, "feature_id", featureId);
    }

    public void reportTagSearch(String tagId) {
        report("tag_search", "tag_id", tagId);
    }

    public void reportFeature(Feature feature) {
        report("view_feature", "feature_id", feature.id, "feature_type", feature.type);
    }

    public void reportObjectDetails(String featureId, String type, String objectId, String parentId,
                                    String source) {
        report("view_object", "feature_id", featureId, "object_type", type, "object_id", objectId,
                "parent_id", parentId, "source", source);
    }

    public void reportFileView(String fileId) {
        report("view_file", "file_id", fileId);
    }

    /**
     * The boolean is stored boxed, as a JSON true or false in the event.
     */
    public void reportCheckin(String checkinEventId, boolean fromBadgeSelector) {
        report("checkin", "checkin_event_id", checkinEventId, "badge_selector", fromBadgeSelector);
    }

    public void reportCheckout(String checkoutEventId) {
        report("checkout", "checkout_event_id", checkoutEventId);
    }

    public void reportViewActivityScreenOf(String attendeeId) {
        report("view_activity", "attendee_id", attendeeId);
    }

    public void reportViewContentScreenOf(String ownerId, String contentId) {
        report("view_content", "owner_id", ownerId, "content_id", contentId);
    }

    /**
     * Reads ad.id, so a null ad throws before anything is sent.
     */
    public void reportAdsView(Advertisement ad, String attendeeId) {
        report("view_ad", "ad_id", ad.id, "attendee_id", attendeeId);
    }
}
