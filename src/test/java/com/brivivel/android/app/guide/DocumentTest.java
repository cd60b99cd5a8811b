/*
 * Calls the download helper with hand-built file items while a web view screen is shown. It then
 * checks either the view intent started for the saved file or, when the server has no such file,
 * the toast shown instead.
 */
package com.brivivel.android.app.guide;

import android.content.Intent;

import com.brivivel.android.app.fragments.WebViewFeatureFragment;
import com.brivivel.android.app.model.features.items.FileItem;
import com.brivivel.android.app.utils.Utils;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A document downloads from the server and opens in an app for its type; a missing one is reported.
 */
public class DocumentTest extends GuideTestBase {

    /**
     * Builds a file item that points at the test server's files path; only the id and file name
     * vary, and the JSON mime type is what the opening intent must carry.
     */
    private static FileItem file(String id, String name) {
        FileItem file = new FileItem();
        file.id = id;
        file.title = "Slides";
        file.url = server.url() + "files/" + name;
        file.mimeType = "application/json";
        return file;
    }

    @Test
    public void downloadsAndOpens() throws Exception {
        // A shown screen gives the download a live activity to start the viewer from and to show a
        // toast on.
        show(WebViewFeatureFragment.newInstance("Tickets", server.url() + "files/tickets.json"));
        ShadowActivity shadow = shadowOf(activity);

        Utils.downloadFileItem(file("f1", "slides.json"), activity);
        // The download completes in the background; peek polls for the started activity without
        // consuming it, so getNextStartedActivity can still read it below.
        waitUntil(() -> shadow.peekNextStartedActivity() != null);

        Intent open = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("application/json", open.getType());
        // Reads the saved file through the intent's data path to prove that the bytes on disk
        // match what the server served.
        String saved = new String(Files.readAllBytes(new File(open.getData().getPath()).toPath()), "UTF-8");
        assertEquals("{\"slides\":12}", saved);
    }

    @Test
    public void missingDocumentIsReported() throws Exception {
        show(WebViewFeatureFragment.newInstance("Tickets", server.url() + "files/tickets.json"));

        Utils.downloadFileItem(file("f2", "gone.json"), activity);
        waitUntil(() -> "The document could not be downloaded".equals(ShadowToast.getTextOfLatestToast()));
        // After the failed download, no viewer may have been started.
        assertTrue(shadowOf(activity).getNextStartedActivity() == null);
    }
}
