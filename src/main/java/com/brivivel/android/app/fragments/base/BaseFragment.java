package com.brivivel.android.app.fragments.base;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.hannesdorfmann.fragmentargs.FragmentArgs;

/**
 * Root of the app's fragments: reads its {@code @Arg} fields and tells the host activity how it
 * wants to be shown.
 */
public abstract class BaseFragment extends Fragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FragmentArgs.inject(this);
    }

    public FragmentActivity getBaseActivity() {
        return getActivity();
    }

    /** Title for the host's toolbar; null keeps the current one. */
    public String getTitle(Context context) {
        return null;
    }

    public boolean hideSystemToolbar() {
        return false;
    }

    /** True to be shown in a ModalActivity instead of the current screen. */
    public boolean startInModalMode() {
        return false;
    }

    /** True to lie under the host's toolbar instead of below it (the fragment keeps clear of it). */
    public boolean isBelowToolbar() {
        return false;
    }

    /** True for the host's toolbar to offer my notifications. */
    public boolean isNotificationMenuVisible() {
        return false;
    }

    /** True when the fragment, or a fragment it holds, handled Back itself (e.g. asked to save changes). */
    public boolean isBackPressIntercepted() {
        if (!isAdded() || getChildFragmentManager().getFragments() == null) {
            return false;
        }
        for (Fragment child : getChildFragmentManager().getFragments()) {
            if (child instanceof BaseFragment && ((BaseFragment) child).isBackPressIntercepted()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Leaves this fragment: pops it off the back stack, or finishes a screen it is alone in or that
     * a switch to a new root (as after a login) has just taken from it; a screen that switch stacked
     * on the new root stays.
     */
    public void closeFragment() {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        activity.getSupportFragmentManager().executePendingTransactions();
        if (activity.getSupportFragmentManager().getBackStackEntryCount() == 0) {
            activity.finish();
        } else if (isAdded()) {
            activity.getSupportFragmentManager().popBackStack();
        }
    }
}
