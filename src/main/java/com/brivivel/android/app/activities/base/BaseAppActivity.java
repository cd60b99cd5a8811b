package com.brivivel.android.app.activities.base;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

import com.brivivel.android.app.BaseBrivivelApplication;
import com.brivivel.android.app.activities.ModalActivity;
import com.brivivel.android.app.dagger.annotations.ForApplication;
import com.brivivel.android.app.dagger.components.AppStageComponent;
import com.brivivel.android.app.fragments.base.BaseFragment;
import com.brivivel.android.app.keen.KeenHelper;
import com.brivivel.android.app.persistance.BriefcaseHelper;
import com.brivivel.android.app.providers.HoustonProvider;
import com.brivivel.android.app.ui.Source;
import com.brivivel.android.app.utils.AppMetadataHelper;
import com.brivivel.confg1yg6x.R;
import com.hannesdorfmann.fragmentargs.FragmentArgs;

import javax.inject.Inject;

/**
 * An activity of one app stage (app id + optional event id, from the intent): it owns that
 * stage's graph, which injects it and the fragments it hosts in {@code R.id.content_frame}.
 */
public abstract class BaseAppActivity extends AppCompatActivity {

    private static final String EXTRA_APP_ID = "BaseAppActivity.appId";
    private static final String EXTRA_EVENT_ID = "BaseAppActivity.eventId";

    public String appId;
    public String eventId;

    @Inject HoustonProvider houstonProvider;
    @Inject BriefcaseHelper briefcaseHelper;
    @Inject KeenHelper keenHelper;
    @Inject @ForApplication SharedPreferences appSharedPreferences;
    @Inject public AppMetadataHelper mAppMetadataHelper;

    private AppStageComponent appStageComponent;

    public static void putArgs(Intent intent, String appId, String eventId) {
        intent.putExtra(EXTRA_APP_ID, appId);
        intent.putExtra(EXTRA_EVENT_ID, eventId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        appId = getIntent().getStringExtra(EXTRA_APP_ID);
        if (appId == null) {
            appId = getString(R.string.builder_app_id);
        }
        eventId = getIntent().getStringExtra(EXTRA_EVENT_ID);
        // Injected before super.onCreate, which re-attaches saved fragments that inject from it.
        appStageComponent = BaseBrivivelApplication.getApp(this)
                .getOrCreateAppStageComponent(appId, eventId);
        injectDependencies(appStageComponent);
        super.onCreate(savedInstanceState);
    }

    protected abstract void injectDependencies(AppStageComponent appStageComponent);

    public AppStageComponent getAppStageComponent() {
        return appStageComponent;
    }

    /** The toolbar of this screen, or null when it has none. */
    public Toolbar getToolbar() {
        return null;
    }

    public HoustonProvider getHoustonProvider() {
        return houstonProvider;
    }

    public BriefcaseHelper getBriefcaseHelper() {
        return briefcaseHelper;
    }

    public KeenHelper getKeenHelper() {
        return keenHelper;
    }

    public SharedPreferences getAppSharedPreferences() {
        return appSharedPreferences;
    }

    /** The colour of the config's appearance (stored by the main screen), else the default blue. */
    public int getAppColor() {
        return appSharedPreferences.getInt("app_color", ContextCompat.getColor(this, R.color.brivivel_blue));
    }

    public void setupTitle(BaseFragment fragment) {
        // a fragment just committed has not run onCreate yet: its title may come from its arguments
        FragmentArgs.inject(fragment);
        String title = fragment.getTitle(this);
        ActionBar actionBar = getSupportActionBar();
        if (title != null && actionBar != null) {
            actionBar.setTitle(title);
        }
    }

    public void switchContent(BaseFragment fragment) {
        switchContent(fragment, Source.FRAGMENT, false);
    }

    public void switchContent(BaseFragment fragment, boolean asRoot) {
        switchContent(fragment, Source.FRAGMENT, asRoot);
    }

    /**
     * Shows the fragment in this screen; {@code asRoot} drops the back stack first, otherwise Back
     * returns to the current content. A fragment that starts in modal mode opens a ModalActivity,
     * and so does any fragment once this screen is finishing.
     */
    public void switchContent(BaseFragment fragment, Source source, boolean asRoot) {
        if (isFinishing() || fragment.startInModalMode() && !(this instanceof ModalActivity)) {
            startActivity(ModalActivity.intent(this, fragment));
            return;
        }
        FragmentManager fm = getSupportFragmentManager();
        if (asRoot) {
            // queued, not immediate: the calling fragment stays attached until its handler ends
            fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
        android.support.v4.app.FragmentTransaction transaction = fm.beginTransaction()
                .replace(R.id.content_frame, fragment);
        if (!asRoot && fm.findFragmentById(R.id.content_frame) != null) {
            transaction.addToBackStack(source.name());
        }
        transaction.commitAllowingStateLoss();
        setupTitle(fragment);
    }
}
