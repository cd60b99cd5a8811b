package com.brivivel.android.app;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brivivel.android.app.activities.SplashActivity;
import com.brivivel.android.app.dagger.SystemModule;
import com.brivivel.android.app.keen.KeenHelper;
import com.brivivel.confg1yg6x.R;
import com.brivivel.stub.backend.BackendServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part of starting the app: the backend stand-in on loopback with the seed named by
 * {@code -Dbrivivel.seed} (social or guide, and that seed's app build), then the launcher splash;
 * when the splash time has passed it prints what the next screen shows and saves it as a PNG.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    private static final String SEED = System.getProperty("brivivel.seed", "social");
    private static BackendServer server;

    /** Before the app is created, which reads these settings. */
    @BeforeClass
    public static void startBackend() {
        server = BackendServer.start(SEED, 0);
        System.setProperty(SystemModule.SERVER_URL_PROPERTY, server.url());
        System.setProperty(KeenHelper.KEEN_URL_PROPERTY, server.url());
        File appInfo = new File("stubs/seed/" + SEED + "_app_info.json");
        if (appInfo.exists()) {
            System.setProperty("brivivel.app.info", appInfo.getPath());
        }
    }

    @AfterClass
    public static void stopBackend() {
        server.stop();
    }

    @Test
    public void start() throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        Activity splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
        Intent next = null;
        for (long end = System.currentTimeMillis() + 30_000; next == null && System.currentTimeMillis() < end; ) {
            run(50);
            next = shadowOf(splash).getNextStartedActivity();
        }
        if (next == null) {
            throw new AssertionError("the splash opened no screen");
        }
        Class<? extends Activity> screen = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(screen, next).setup().get();
        for (int i = 0; i < 40; i++) {
            run(50);
        }
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
        System.out.println("Activity: " + screen.getSimpleName());
        System.out.println("Title: " + ((AppCompatActivity) activity).getSupportActionBar().getTitle());
        View menu = activity.findViewById(R.id.left_menu_frame);
        StringBuilder texts = new StringBuilder();
        collect(root, menu, texts);
        System.out.println("Visible texts:" + texts);
        if (menu != null) {
            // the closed drawer is invisible; its rows are listed as they would show
            StringBuilder rows = new StringBuilder();
            for (int i = 0; i < ((ViewGroup) menu).getChildCount(); i++) {
                collect(((ViewGroup) menu).getChildAt(i), null, rows);
            }
            System.out.println("Menu rows:" + rows);
        }
        Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/start-" + SEED + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture: " + png.getAbsolutePath());
    }

    /** The shown texts under {@code view}, leaving out the {@code skip} subtree. */
    private static void collect(View view, View skip, StringBuilder out) {
        if (view == skip || view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append("\n  ").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), skip, out);
            }
        }
    }

    /** Runs what the main thread has been handed, then lets the app's other threads work. */
    private static void run(long millis) throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(millis);
    }
}
