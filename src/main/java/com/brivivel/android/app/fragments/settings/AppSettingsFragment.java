/*
 * Builds the settings screen as a container: it inflates fragment_app_settings and, the first time
 * it is created, places the social panel and the general settings panel as child fragments into
 * their layout containers in one transaction. The toolbar title comes from the settings string.
 */
package com.brivivel.android.app.fragments.settings;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.brivivel.android.app.fragments.base.BaseAppFragment;
import com.brivivel.confg1yg6x.R;

public class AppSettingsFragment extends BaseAppFragment {

    public static AppSettingsFragment newInstance() {
        return new AppSettingsFragment();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_app_settings;
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Runs only on first creation; after a restore the child fragment manager brings the
        // earlier children back itself, so adding them again would stack duplicates in the same
        // containers.
        if (savedInstanceState == null) {
            final FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            final Bundle args = getArguments();
            final BadgePanelFragment badgePanelFragment = new BadgePanelFragment();
            badgePanelFragment.setArguments(args);
            transaction.add(R.id.social_panel_container, SocialPanelFragment.newInstance());
            transaction.add(R.id.general_settings_panel, GeneralSettingsFragment.newInstance(null));
            transaction.commit();
        }
    }

    @Override
    public String getTitle(final Context context) {
        return context.getString(R.string.settings);
    }
}
