/*
 * Hosts the guide screens behind a four-tab bottom bar (home, bookmarks, notes, search) that swaps
 * fragments into content_frame. Tab clicks call the inherited switchContent only when a fragment
 * of that type is not already showing, and setupFragment then highlights the matching tab,
 * replaces the fragment, sets the title and applies the fragment's toolbar preference. The home
 * fragment is chosen from the config's homeType and cached in mInitialFragment. Toolbar visibility
 * survives instance-state saving, and a layout listener hides the bottom bar while the keyboard is
 * up.
 */
package com.brivivel.android.app.activities;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import butterknife.ButterKnife;

import com.brivivel.android.app.dagger.components.AppStageComponent;
import com.brivivel.android.app.fragments.base.BaseAppFragment;
import com.brivivel.android.app.fragments.bookmarks.BookmarkByEventFragment;
import com.brivivel.android.app.fragments.bookmarks.FeatureBookmarksFragment;
import com.brivivel.android.app.fragments.guide.GuideDashboardFragment;
import com.brivivel.android.app.fragments.guide.GuideDashboardListFragment;
import com.brivivel.android.app.fragments.note.NewNoteFragment;
import com.brivivel.android.app.fragments.note.NotesFragment;
import com.brivivel.android.app.fragments.note.ViewNoteFragment;
import com.brivivel.android.app.fragments.slidingmenu.SearchFragment;
import com.brivivel.android.app.model.config.AppConfigDetails;
import com.brivivel.android.app.model.config.AppStageConfig;
import com.brivivel.android.app.providers.ReminderHelper;
import com.brivivel.android.app.providers.datasets.FeedbackSettingsReactiveDataset;
import com.brivivel.android.app.ui.Source;
import com.brivivel.android.app.utils.Utils;
import com.brivivel.confg1yg6x.R;

import javax.inject.Inject;

public class GuideActivity extends BaseMainActivity {

    /**
     * Bundle key for the toolbar's visibility constant (VISIBLE or GONE), not a boolean despite
     * the name.
     */
    private static final String SAVED_STATE_HIDE_TOOLBAR = "hide_toolbar";

    @Inject FeedbackSettingsReactiveDataset feedbackSettingsDataset;
    @Inject ReminderHelper reminderHelper;

    View guideRootHome;
    View guideRootBookmarks;
    View guideRootNotes;
    View guideRootSearch;
    View bottomTabBar;
    protected Toolbar toolbar;

    /**
     * Home dashboard, set by createInitialFragment or by switchToStartFragment, and reused when
     * the home tab is pressed.
     */
    private BaseAppFragment mInitialFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);

        // Must follow setContentView because the binder looks views up in the inflated layout;
        // every bound field is null before this.
        ButterKnife.bind(this);

        setSupportActionBar(toolbar);

        // The toolbar's navigation icon acts as the back button.
        toolbar.setNavigationOnClickListener(v -> onBackPressed());

        // custom bottom bar processing
        guideRootHome.setSelected(true);

        guideRootHome.setOnClickListener(v -> onStartFragmentClick());

        guideRootBookmarks.setOnClickListener(v -> {
            Fragment mainFragment = getSupportFragmentManager().findFragmentById(R.id.content_frame);

            // Skipping when the current fragment already has this type stops a repeated tap from
            // replacing the screen with another copy of itself; the search and notes tabs do the
            // same.
            if (!(mainFragment instanceof BookmarkByEventFragment)) {
                BookmarkByEventFragment fragment = BookmarkByEventFragment.newInstance();
                Bundle args = new Bundle();
                args.putBoolean(BaseAppFragment.PARAM_IS_LAUNCHED_FROM_GUIDE, true);
                fragment.setArguments(args);
                switchContent(fragment, Source.FRAGMENT, true);
            }
        });

        guideRootSearch.setOnClickListener(v -> {
            Fragment mainFragment = getSupportFragmentManager().findFragmentById(R.id.content_frame);

            if (!(mainFragment instanceof SearchFragment)) {
                Bundle args = new Bundle();
                args.putBoolean(BaseAppFragment.PARAM_IS_LAUNCHED_FROM_GUIDE, true);
                BaseAppFragment searchFragment = new SearchFragment();
                searchFragment.setArguments(args);
                switchContent(searchFragment, Source.FRAGMENT, true);
            }
        });

        guideRootNotes.setOnClickListener(v -> {
            Fragment mainFragment = getSupportFragmentManager().findFragmentById(R.id.content_frame);

            if (!(mainFragment instanceof NotesFragment)) {
                Bundle args = new Bundle();
                args.putBoolean(BaseAppFragment.PARAM_IS_LAUNCHED_FROM_GUIDE, true);
                NotesFragment fragment = NotesFragment.newInstance();
                fragment.setArguments(args);
                switchContent(fragment, Source.FRAGMENT, true);
            }
        });

        // After a back-stack pop the fragment in content_frame may not be the one setupFragment
        // last configured, so the title is recomputed; the cast assumes only BaseAppFragments are
        // placed there.
        getSupportFragmentManager().addOnBackStackChangedListener(() -> {
            BaseAppFragment fragment = (BaseAppFragment) getSupportFragmentManager().findFragmentById(R.id.content_frame);
            setupTitle(fragment);
        });

        reminderHelper.updateReminderNotifications();
        feedbackSettingsDataset.update();

        // hide the bottom bar while the software keyboard is shown
        final View rootView = findViewById(R.id.drawer_layout);
        // add layoutListener which is called every time view positions has changed
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(
                () -> {
                    // The root view keeps the window height while the drawer layout shrinks when
                    // the keyboard resizes it, e.g. 1920 − 1100 = 820 px, above a 100 dp threshold
                    // of 300 px at density 3, so the bar is hidden.
                    int heightDiff = rootView.getRootView().getHeight() - rootView.getHeight();
                    double keyboardThreshold = Utils.dipToPixels(GuideActivity.this, 100);
                    boolean isKeyboardShown = heightDiff > keyboardThreshold;
                    bottomTabBar.setVisibility(isKeyboardShown ? View.GONE : View.VISIBLE);
                });
    }

    @Override
    protected void injectDependencies(AppStageComponent appStageComponent) {
        appStageComponent.inject(this);
    }

    @Override
    protected void setupFragment(BaseAppFragment fragment) {

        // All four tabs are cleared first so that exactly one ends up selected after the branch
        // below.
        guideRootHome.setSelected(false);
        guideRootBookmarks.setSelected(false);
        guideRootNotes.setSelected(false);
        guideRootSearch.setSelected(false);

        // Sub-screens light their parent tab: both bookmark fragments select bookmarks and the
        // three note fragments select notes; any other fragment, including both dashboards, counts
        // as home and gets the application name as its title.
        if (fragment instanceof BookmarkByEventFragment || fragment instanceof FeatureBookmarksFragment) {
            guideRootBookmarks.setSelected(true);
        } else if (fragment instanceof NotesFragment ||
                fragment instanceof NewNoteFragment ||
                fragment instanceof ViewNoteFragment) {
            guideRootNotes.setSelected(true);
        } else if (fragment instanceof SearchFragment) {
            guideRootSearch.setSelected(true);
        } else {
            guideRootHome.setSelected(true);
            toolbar.setTitle(mAppMetadataHelper.getApplicationName());
        }

        // commitAllowingStateLoss lets the replace run even after state has been saved, accepting
        // that this transaction may not be restored later.
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.content_frame, fragment)
                .commitAllowingStateLoss();

        setupTitle(fragment);

        // Each fragment decides whether the toolbar shows; the call on getToolbar() is wrapped in
        // Utils.nullSafe.
        final boolean hideToolbar = fragment.hideSystemToolbar();
        Utils.nullSafe(() -> getToolbar().setVisibility(hideToolbar ? View.GONE : View.VISIBLE));
    }

    @Override
    protected BaseAppFragment createInitialFragment(AppStageConfig appStageConfig) {
        // The cast expects the stage config to carry AppConfigDetails. homeType is compared after
        // lowercasing, so "List" or "LIST" selects the list dashboard and any other value selects
        // GuideDashboardFragment.
        AppConfigDetails configDetails = (AppConfigDetails) appStageConfig.data;
        String homeType = configDetails.appearance.homeType;
        if(homeType.toLowerCase().equals("list")) {
            mInitialFragment = GuideDashboardListFragment.newInstance();
        } else {
            mInitialFragment = new GuideDashboardFragment();
        }
        return mInitialFragment;
    }

    public void onStartFragmentClick() {
        switchToStartFragment();
    }

    @Override
    public Toolbar getToolbar() {
        return toolbar;
    }

    private void switchToStartFragment() {
        // "Already there" means either dashboard type is showing, in which case the home tap does
        // nothing.
        final Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.content_frame);
        // check if we're already there
        if (!(currentFragment instanceof GuideDashboardListFragment)
                && !(currentFragment instanceof GuideDashboardFragment)) {
            if(mInitialFragment != null) {
                switchContent(mInitialFragment, true);
            } else {
                // re-create initial fragment from the application config
                getHoustonProvider().getApplicationConfig().first().subscribe(config -> {
                    if (config.data instanceof AppConfigDetails) {
                        AppConfigDetails configDetails = (AppConfigDetails) config.data;
                        BaseAppFragment initialFragment;
                        if(configDetails.appearance.homeType.toLowerCase().equals("list")) {
                            initialFragment = GuideDashboardListFragment.newInstance();
                        } else {
                            initialFragment = new GuideDashboardFragment();
                        }

                        // The assignment inside the call caches the new dashboard, so later home
                        // taps take the mInitialFragment branch.
                        switchContent(mInitialFragment = initialFragment, true);
                    }
                });
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Stores the toolbar's visibility constant, falling back to VISIBLE through nullSafe.
        outState.putInt(SAVED_STATE_HIDE_TOOLBAR, Utils.nullSafe(() ->
                getToolbar().getVisibility(), View.VISIBLE));
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // Defaults to VISIBLE when the key was never saved.
        Utils.nullSafe(() ->
                        getToolbar().setVisibility(savedInstanceState.getInt(SAVED_STATE_HIDE_TOOLBAR, View.VISIBLE))
        );
    }

    @Override
    protected void applyStatusBarColor(int fullColor) {
        super.applyStatusBarColor(fullColor);

        // setStatusBarColor exists only from API 21, and the window paints the status bar itself
        // only once FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is set.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Utils.getStatusBarColor(fullColor, this));
        }
    }
}
