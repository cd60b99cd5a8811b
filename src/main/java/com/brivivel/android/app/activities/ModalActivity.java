package com.brivivel.android.app.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.brivivel.android.app.activities.base.BaseAppActivity;
import com.brivivel.android.app.dagger.components.AppStageComponent;
import com.brivivel.android.app.fragments.base.BaseFragment;
import com.brivivel.confg1yg6x.R;

/**
 * Shows one fragment over the current screen, with a toolbar whose close button finishes it; the
 * toolbar hides while the fragment shown brings its own.
 */
public class ModalActivity extends BaseAppActivity {

    static final String EXTRA_FRAGMENT_NAME = "fragmentName";
    static final String EXTRA_FRAGMENT_ARGS = "fragmentArgs";
    static final String EXTRA_CLOSABLE = "closable";

    private Toolbar toolbar;

    public static Intent intent(Context context, String appId, String eventId, BaseFragment fragment) {
        return fill(new Intent(context, ModalActivity.class), appId, eventId, fragment, true);
    }

    public static Intent intent(BaseAppActivity activity, BaseFragment fragment) {
        return intent(activity, activity.appId, activity.eventId, fragment);
    }

    static Intent fill(Intent intent, String appId, String eventId, BaseFragment fragment,
                       boolean closable) {
        putArgs(intent, appId, eventId);
        return intent.putExtra(EXTRA_FRAGMENT_NAME, fragment.getClass().getName())
                .putExtra(EXTRA_FRAGMENT_ARGS, fragment.getArguments())
                .putExtra(EXTRA_CLOSABLE, closable);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modal);
        toolbar = (Toolbar) findViewById(R.id.activity_toolbar);
        toolbar.setBackgroundColor(getAppColor());
        setSupportActionBar(toolbar);
        if (getIntent().getBooleanExtra(EXTRA_CLOSABLE, true)) {
            toolbar.setNavigationIcon(R.drawable.abc_ic_clear_mtrl_alpha);
            toolbar.setNavigationOnClickListener(v -> finish());
        }
        getSupportFragmentManager().addOnBackStackChangedListener(this::updateToolbar);
        if (savedInstanceState == null) {
            BaseFragment fragment = (BaseFragment) Fragment.instantiate(this,
                    getIntent().getStringExtra(EXTRA_FRAGMENT_NAME),
                    getIntent().getBundleExtra(EXTRA_FRAGMENT_ARGS));
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.content_frame, fragment)
                    .commit();
            setupTitle(fragment);
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        updateToolbar();
    }

    private void updateToolbar() {
        Fragment current = getSupportFragmentManager().findFragmentById(R.id.content_frame);
        boolean hide = current instanceof BaseFragment && ((BaseFragment) current).hideSystemToolbar();
        toolbar.setVisibility(hide ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onBackPressed() {
        Fragment current = getSupportFragmentManager().findFragmentById(R.id.content_frame);
        if (current instanceof BaseFragment && ((BaseFragment) current).isBackPressIntercepted()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    public Toolbar getToolbar() {
        return toolbar;
    }

    @Override
    protected void injectDependencies(AppStageComponent appStageComponent) {
        appStageComponent.inject(this);
    }
}
