package com.brivivel.android.app;

import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.brivivel.android.app.activities.ModalActivity;
import com.brivivel.android.app.fragments.base.BaseFragment;
import com.brivivel.android.app.providers.SocialProvider;
import com.brivivel.android.app.rest.RestClient;
import com.brivivel.android.app.rpc.RpcRequest;
import com.brivivel.confg1yg6x.R;
import com.fasterxml.jackson.databind.JsonNode;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** Opens account screens in the app's modal host against the backend stand-in. */
public abstract class AccountsTestBase extends BackendTestBase {

    @After
    public void clearSocialPerson() {
        System.clearProperty("asn.person.id");
        System.clearProperty("asn.login.error");
    }

    protected static ModalActivity open(BaseFragment fragment, String eventId) {
        return Robolectric.buildActivity(ModalActivity.class,
                ModalActivity.intent(app(), APP_ID, eventId, fragment)).setup().get();
    }

    @SuppressWarnings("unchecked")
    protected static <T extends Fragment> T content(ModalActivity activity) {
        return (T) activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /** Logs in with any login params (email and password, or network and user id) and keeps the session. */
    protected static String session(Object... params) {
        RestClient client = app().systemComponent.restClient();
        JsonNode reply = client.rpc(new RpcRequest("login", params), APP_ID, null, null).toBlocking().first();
        String token = reply.get("session").asText();
        app().systemComponent.appPreferences().edit().putString(SocialProvider.SESSION_KEY, token).commit();
        return token;
    }

    /** A tap; ButterKnife's debouncer (one tap per frame) is let through, as frames pass between taps. */
    protected static void click(View root, int id) {
        try {
            java.lang.reflect.Field enabled = butterknife.internal.DebouncingOnClickListener.class.getDeclaredField("enabled");
            enabled.setAccessible(true);
            enabled.set(null, true);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        org.robolectric.shadows.ShadowToast.reset();
        ShadowDialog.reset();
        root.findViewById(id).performClick();
        idle(0);
    }

    protected static void type(View root, int id, String text) {
        ((TextView) root.findViewById(id)).setText(text);
    }

    protected static CharSequence error(View root, int id) {
        return ((TextView) root.findViewById(id)).getError();
    }

    /** The message of the dialog shown last, once one with a message is showing. */
    protected static String awaitDialogMessage() throws Exception {
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(android.R.id.message) != null);
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    /** The text of the next toast (user errors are told in toasts). */
    protected static String awaitToast() throws Exception {
        waitUntil(() -> org.robolectric.shadows.ShadowToast.getLatestToast() != null);
        return org.robolectric.shadows.ShadowToast.getTextOfLatestToast();
    }

    protected static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    protected static String text(int resId) {
        return app().getString(resId);
    }
}
