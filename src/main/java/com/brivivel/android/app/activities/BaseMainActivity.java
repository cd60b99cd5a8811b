package com.brivivel.android.app.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.brivivel.android.app.activities.base.BaseAppActivity;
import com.brivivel.android.app.fragments.base.BaseAppFragment;
import com.brivivel.android.app.fragments.base.BaseFragment;
import com.brivivel.android.app.fragments.slidingmenu.NotificationCenterFragment;
import com.brivivel.android.app.model.config.AppConfigDetails;
import com.brivivel.android.app.model.config.AppStageConfig;
import com.brivivel.android.app.ui.Source;
import com.brivivel.android.app.utils.Utils;
import com.brivivel.confg1yg6x.R;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

import timber.log.Timber;

/**
 * A main screen of the app: once the stage's config is there it shows the first screen
 * ({@link #createInitialFragment}) and the app colour; a banner tells when the device is offline.
 * The toolbar offers my notifications while the screen shown asks for them.
 * Subclasses set a content view with {@code content_frame} and {@code no_internet_connection} and
 * bind it in onCreate.
 */
public abstract class BaseMainActivity extends BaseAppActivity {

    View noInternetConnectionView;

    private Subscription configSubscription;
    private boolean notificationMenuVisible;

    private final BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateConnectionBanner();
        }
    };

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        final boolean restored = savedInstanceState != null;
        configSubscription = getHoustonProvider().getApplicationConfig()
                .first()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(config -> {
                    applyAppearance(config);
                    if (!restored && getSupportFragmentManager().findFragmentById(R.id.content_frame) == null) {
                        switchContent(createInitialFragment(config), true);
                    }
                }, e -> Timber.e(e, "no config for the main screen"));
    }

    /** The first screen of this stage. */
    protected abstract BaseAppFragment createInitialFragment(AppStageConfig appStageConfig);

    /**
     * Places a root screen in {@code content_frame}; subclasses mark their navigation for it.
     */
    protected void setupFragment(BaseAppFragment fragment) {
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.content_frame, fragment)
                .commitAllowingStateLoss();
        setupTitle(fragment);
    }

    /**
     * A root screen drops the back stack and goes through {@link #setupFragment}; any other one is
     * stacked on the current screen.
     */
    @Override
    public void switchContent(BaseFragment fragment, Source source, boolean asRoot) {
        if (!asRoot || fragment.startInModalMode() || !(fragment instanceof BaseAppFragment)) {
            super.switchContent(fragment, source, asRoot);
            return;
        }
        getSupportFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        setupFragment((BaseAppFragment) fragment);
    }

    /**
     * Titles the toolbar for the screen shown, hides it for a screen with its own, and shows the
     * notifications item if the screen asks for it.
     */
    @Override
    public void setupTitle(BaseFragment fragment) {
        super.setupTitle(fragment);
        if (getToolbar() != null) {
            getToolbar().setVisibility(fragment.hideSystemToolbar() ? View.GONE : View.VISIBLE);
        }
        notificationMenuVisible = fragment.isNotificationMenuVisible();
        supportInvalidateOptionsMenu();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.notifications, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        menu.findItem(R.id.menu_notifications).setVisible(notificationMenuVisible);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_notifications) {
            switchContent(NotificationCenterFragment.newInstance());
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /** Paints the bars in the app's colour. */
    protected void applyStatusBarColor(int fullColor) {
        if (getToolbar() != null) {
            getToolbar().setBackgroundColor(fullColor);
        }
    }

    private void applyAppearance(AppStageConfig config) {
        if (config.data instanceof AppConfigDetails) {
            AppConfigDetails details = (AppConfigDetails) config.data;
            if (details.appearance != null && details.appearance.color != null) {
                try {
                    int color = Color.parseColor(details.appearance.color);
                    getAppSharedPreferences().edit().putInt("app_color", color).apply();
                    applyStatusBarColor(color);
                } catch (IllegalArgumentException e) {
                    Timber.w("bad app colour %s", details.appearance.color);
                }
            }
        }
    }

    private void updateConnectionBanner() {
        if (noInternetConnectionView != null) {
            noInternetConnectionView.setVisibility(Utils.isNetworkAvailable(this) ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        registerReceiver(connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        updateConnectionBanner();
    }

    @Override
    protected void onPause() {
        unregisterReceiver(connectivityReceiver);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (configSubscription != null) {
            configSubscription.unsubscribe();
        }
        super.onDestroy();
    }
}
