package com.brivivel.android.app.notes;

import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brivivel.android.app.BackendTestBase;
import com.brivivel.android.app.activities.ModalActivity;
import com.brivivel.android.app.dagger.SystemModule;
import com.brivivel.android.app.fragments.base.BaseFragment;
import com.brivivel.android.app.keen.KeenHelper;
import com.brivivel.android.app.model.briefcase.Briefcase;
import com.brivivel.stub.backend.BackendServer;
import com.brivivel.confg1yg6x.R;
import com.fasterxml.jackson.databind.JsonNode;

import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

/**
 * The guide seed (a guide app whose user anna has bookmarked speaker sp1 and session se2), logged
 * in as anna with the config fetched; screens are shown in a ModalActivity of the app stage.
 */
public abstract class NotesTestBase extends BackendTestBase {

    protected static final String STAGE = "s_" + APP_ID;
    private static JsonNode seedBriefcases;
    protected ModalActivity activity;

    @BeforeClass
    public static void guideSeed() {
        server.stop();
        server = BackendServer.start("guide", 0);
        System.setProperty(SystemModule.SERVER_URL_PROPERTY, server.url());
        System.setProperty(KeenHelper.KEEN_URL_PROPERTY, server.url());
        seedBriefcases = server.state().at("/briefcases");
    }

    @Before
    public void loggedInWithConfig() {
        server.state().update(root -> root.set("briefcases", seedBriefcases.deepCopy()));
        login("anna@example.com", "secret1");
        await(stage(null).houstonProvider().getApplicationConfig(), 2);
    }

    /** Shows the fragment in a ModalActivity and returns the fragment the activity then holds. */
    @SuppressWarnings("unchecked")
    protected <F extends Fragment> F show(BaseFragment fragment) throws Exception {
        activity = Robolectric.buildActivity(ModalActivity.class,
                ModalActivity.intent(app(), APP_ID, null, fragment)).setup().get();
        waitUntil(() -> current() != null && current().getView() != null);
        return (F) current();
    }

    protected Fragment current() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    protected static void click(View view) {
        view.performClick();
        idle(10);
    }

    /** Lays the list out and returns the text of each row (its text views joined by spaces). */
    protected static List<String> rows(ViewGroup list) {
        list.measure(0, 0);
        list.layout(0, 0, 480, 4000);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(text(list.getChildAt(i)).trim());
        }
        return rows;
    }

    private static String text(View view) {
        if (view.getVisibility() != View.VISIBLE) return "";
        if (view instanceof TextView) return ((TextView) view).getText().toString();
        StringBuilder sb = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                String t = text(((ViewGroup) view).getChildAt(i));
                if (!t.isEmpty()) sb.append(sb.length() > 0 ? " " : "").append(t);
            }
        }
        return sb.toString();
    }

    /** Pulls the refresh layout as a user does: its listener runs. */
    protected static void pull(SwipeRefreshLayout layout) throws Exception {
        java.lang.reflect.Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        layout.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
        idle(10);
    }

    /** The server's copy of anna's briefcase with this id, or a missing node. */
    protected static JsonNode onServer(String id) {
        for (JsonNode b : server.state().at("/briefcases/p1")) {
            if (id.equals(b.path("id").asText())) return b;
        }
        return com.fasterxml.jackson.databind.node.MissingNode.getInstance();
    }

    /** Anna's briefcases as the app now stores them. */
    protected static List<Briefcase> stored() {
        return stage(null).briefcaseHelper().loadFromStorage();
    }
}
