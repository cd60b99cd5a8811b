package com.brivivel.android.app.activities.base;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

import com.brivivel.android.app.activities.BaseMainActivity;
import com.brivivel.android.app.fragments.base.BaseAppFragment;
import com.brivivel.android.app.fragments.base.BaseFragment;
import com.brivivel.android.app.fragments.slidingmenu.LeftMenuFragment;
import com.brivivel.android.app.model.config.AppStageConfig;
import com.brivivel.android.app.model.features.base.Feature;
import com.brivivel.android.app.model.features.fake.EventFeature;
import com.brivivel.android.app.model.features.fake.TimeLineFeature;
import com.brivivel.android.app.ui.Source;
import com.brivivel.android.app.utils.Utils;
import com.brivivel.confg1yg6x.R;

/**
 * A main screen whose left drawer holds the menu ({@link LeftMenuFragment}). It opens on the
 * menu's first row: the timeline inside an event, the events list outside one. Back closes the
 * drawer, then the stacked screens, then leaves when {@link #canExit()} allows.
 */
public abstract class BaseNavigationDrawerActivity extends BaseMainActivity {

    /** Intent action that returns from an event's screen to the app's events list. */
    public static final String ACTION_CLEAR = "clear";

    /** Back leaves without asking again (another screen of the app is under this one). */
    protected boolean mExitImmediately;

    private DrawerLayout drawerLayout;
    private Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ButterKnife.bind(this);

        toolbar = (Toolbar) findViewById(R.id.activity_toolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitle(mAppMetadataHelper.getApplicationName());

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar,
                R.string.drawer_open, R.string.drawer_close);
        drawerLayout.setDrawerListener(toggle);
        toggle.syncState();

        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.left_menu_frame, new LeftMenuFragment())
                    .commit();
        }
        getSupportFragmentManager().addOnBackStackChangedListener(() -> {
            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.content_frame);
            if (fragment instanceof BaseFragment) {
                showContent((BaseFragment) fragment);
            }
        });
        mExitImmediately = !isTaskRoot();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (ACTION_CLEAR.equals(intent.getAction()) && eventId != null) {
            if (isTaskRoot()) {
                Intent appIntent = new Intent(this, getClass());
                putArgs(appIntent, appId, null);
                startActivity(appIntent);
            }
            finish();
        }
    }

    @Override
    protected BaseAppFragment createInitialFragment(AppStageConfig appStageConfig) {
        Feature first = appStageConfig.data.isEventOrSingleEvent()
                ? new TimeLineFeature(this)
                : new EventFeature(this);
        return (BaseAppFragment) LeftMenuFragment.getFeatureFragment(getKeenHelper(), first, this);
    }

    @Override
    public void switchContent(BaseFragment fragment, Source source, boolean asRoot) {
        drawerLayout.closeDrawer(GravityCompat.START);
        super.switchContent(fragment, source, asRoot);
    }

    @Override
    protected void setupFragment(BaseAppFragment fragment) {
        super.setupFragment(fragment);
        showContent(fragment);
    }

    private void showContent(BaseFragment fragment) {
        setupTitle(fragment);
        // the toolbar lies over content_frame: a margin keeps the content below it unless the
        // fragment lies under it (and slides it away itself) or hides it
        View content = findViewById(R.id.content_frame);
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) content.getLayoutParams();
        params.topMargin = fragment.isBelowToolbar() || fragment.hideSystemToolbar() ? 0 : Utils.getActionBarSize(this);
        content.setLayoutParams(params);
    }

    @Override
    public Toolbar getToolbar() {
        return toolbar;
    }

    /** Whether Back may leave this screen now; the default is always. */
    protected boolean canExit() {
        return true;
    }

    @Override
    public void onBackPressed() {
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
            return;
        }
        Fragment current = getSupportFragmentManager().findFragmentById(R.id.content_frame);
        if (current instanceof BaseFragment && ((BaseFragment) current).isBackPressIntercepted()) {
            return;
        }
        if (getSupportFragmentManager().getBackStackEntryCount() > 0 || canExit()) {
            super.onBackPressed();
        }
    }
}
