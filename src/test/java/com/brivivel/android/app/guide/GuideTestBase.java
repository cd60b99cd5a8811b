package com.brivivel.android.app.guide;

import android.support.v4.app.Fragment;

import com.brivivel.android.app.BackendTestBase;
import com.brivivel.android.app.activities.ModalActivity;
import com.brivivel.android.app.fragments.base.BaseFragment;
import com.brivivel.confg1yg6x.R;
import com.brivivel.stub.backend.Json;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import org.junit.Before;
import org.robolectric.Robolectric;

import java.io.InputStream;
import java.util.Scanner;

/**
 * The stand-in's app stage becomes a guide app with the features of guide-features.json, which the
 * app has fetched once; screens are shown in a ModalActivity of the app stage.
 */
public abstract class GuideTestBase extends BackendTestBase {

    protected ModalActivity activity;

    @Before
    public void installGuide() {
        InputStream in = GuideTestBase.class.getResourceAsStream("/guide-features.json");
        String text = new Scanner(in, "UTF-8").useDelimiter("\\A").next().replace("{server}", server.url());
        JsonNode features = Json.parse(text.getBytes());
        server.state().update(root -> {
            ObjectNode config = (ObjectNode) root.path("configs").path("s_" + APP_ID);
            config.put("version", 7);
            ObjectNode data = (ObjectNode) config.path("data");
            data.put("single", true);
            data.set("features", features);
            ObjectNode files = Json.objAt(root, "files");
            files.putObject("slides.json").put("slides", 12);
            files.putObject("tickets.json").put("tickets", "on sale");
            ObjectNode feedback = Json.objAt(Json.objAt(root, "feedbackSettings"), "s_" + APP_ID);
            feedback.put("enabled", true);
            feedback.putArray("types").add("speaker");
        });
        // The app keeps the server's config, as after an earlier start.
        await(stage(null).houstonProvider().getApplicationConfig(), 2);
    }

    /** Shows the fragment in a ModalActivity and returns the fragment the activity then holds. */
    @SuppressWarnings("unchecked")
    protected <F extends Fragment> F show(BaseFragment fragment) throws Exception {
        activity = Robolectric.buildActivity(ModalActivity.class,
                ModalActivity.intent(app(), APP_ID, null, fragment)).setup().get();
        // A screen that switches to another one at once is not waited for.
        waitUntil(() -> current() != null
                && (current().getView() != null || current().getClass() != fragment.getClass()));
        return (F) current();
    }

    /** Clicks the view and runs what the click posts (ButterKnife's click debouncing among it). */
    protected static void click(android.view.View view) {
        view.performClick();
        idle(10);
    }

    /** Types the query into the toolbar's search box. */
    protected void search(String query) {
        android.view.Menu menu = activity.getToolbar().getMenu();
        for (int i = 0; i < menu.size(); i++) {
            android.view.View view = android.support.v4.view.MenuItemCompat.getActionView(menu.getItem(i));
            if (view instanceof android.support.v7.widget.SearchView) {
                ((android.support.v7.widget.SearchView) view).setQuery(query, false);
                idle(10);
                return;
            }
        }
        throw new AssertionError("no search box");
    }

    /** The fragment now shown in the activity's content frame. */
    protected Fragment current() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }
}
