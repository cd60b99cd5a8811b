/*
 * Writes a small image file to the cache, opens the timeline in a modal event activity and hands
 * the timeline a photo result that points at that file, which must replace it with the composer
 * titled with the photo string. The test then waits for the composer's prefilled text to end with
 * the hashtag, prepends a caption, sends, and polls the backend state for the post. It finally
 * checks the post's type, that its image URL lies on the test server and ends in ".jpg", and that
 * the bytes stored under that file name decode back to exactly the bytes written.
 */
package com.brivivel.android.app.fragments.create_post;

import android.app.Activity;
import android.content.Intent;

import com.brivivel.android.app.activities.ModalEventActivity;
import com.brivivel.android.app.fragments.TimeLineFragment;
import com.brivivel.android.app.timeline.TimelineTestBase;
import com.brivivel.confg1yg6x.R;
import com.fasterxml.jackson.databind.JsonNode;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Base64;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The photo PhotoActivity gives back goes to the composer; it is uploaded and the post carries it. */
public class PhotoPostTest extends TimelineTestBase {

    @Test
    public void photoWithCaptionIsUploadedAndPosted() throws Exception {
        byte[] image = {(byte) 0xFF, (byte) 0xD8, 1, 2, 3, 4, (byte) 0xFF, (byte) 0xD9};
        File file = new File(context.getCacheDir(), "shot.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(image);
        }
        ModalEventActivity activity = Robolectric.buildActivity(ModalEventActivity.class,
                ModalEventActivity.intent(context, "confg1yg6x", "e1", TimeLineFragment.newInstance()))
                .setup().get();
        TimeLineFragment timeline = (TimeLineFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.content_frame);
        // The timeline receives the path as a photo screen would return it: RESULT_OK, with the
        // absolute path under the extra key given below.
        timeline.onActivityResult(1240, Activity.RESULT_OK,
                new Intent().putExtra("PhotoActivity.RESULT_IMAGE_PATH", file.getAbsolutePath()));
        // The switch to the composer is a pending transaction, and until it runs the content frame
        // still holds the timeline, so the cast below would fail.
        activity.getSupportFragmentManager().executePendingTransactions();
        SendMessageFragment composer = (SendMessageFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.content_frame);
        assertEquals(context.getString(R.string.photo), composer.getTitle(context));

        // The caption is inserted at position 0 only after the prefilled hashtag has arrived, so
        // the text sent is "Main stage" followed by that hashtag.
        waitFor(() -> composer.messageText.getText().toString().endsWith("#springsummit"));
        composer.messageText.getText().insert(0, "Main stage");
        composer.sendMessage();
        waitFor(() -> serverPost("Main stage #springsummit") != null);

        JsonNode post = serverPost("Main stage #springsummit");
        assertEquals("photo", post.path("type").asText());
        String url = post.path("attrs").path("image").asText();
        assertTrue(url, url.startsWith(server.url()) && url.endsWith(".jpg"));
        // Takes the URL's last path segment as the stored name: a URL ending in "/x.jpg" gives
        // "x.jpg", and the state entry /images/x.jpg holds the upload as Base64.
        String name = url.substring(url.lastIndexOf('/') + 1);
        assertArrayEquals(image, Base64.getDecoder().decode(server.state().at("/images/" + name).asText()));
    }
}
