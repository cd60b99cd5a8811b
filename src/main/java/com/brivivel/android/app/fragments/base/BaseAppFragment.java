package com.brivivel.android.app.fragments.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import butterknife.ButterKnife;

import com.brivivel.android.app.activities.base.BaseAppActivity;
import com.brivivel.android.app.utils.AppStageInjectable;
import com.brivivel.android.app.utils.Utils;

import rx.Subscription;
import rx.subscriptions.CompositeSubscription;

/**
 * Base fragment that works with activities derived from {@link BaseAppActivity}. Adds syntax sugar
 * on some service methods provided by that class.
 *
 * It is preferred to use {@link AppStageInjectable} to inject members from AppStageComponent.
 */
public abstract class BaseAppFragment extends BaseFragment {

    /**
     * True if fragment is launched from application guide
     */
    public static final String PARAM_IS_LAUNCHED_FROM_GUIDE = "BaseAppFragment.PARAM_IS_LAUNCHED_FROM_GUIDE";

    /**
     * Each group lives for one span: onCreate to onDestroy, onViewCreated to onDestroyView, or
     * onResume to onPause.
     */
    private CompositeSubscription removeOnDestroy;
    private CompositeSubscription removeOnDestroyView;
    private CompositeSubscription removeOnPause;


    @Override
    public void onAttach(Activity activity) {
        // Runs after super.onAttach so getBaseActivity returns the new activity. Members injected
        // here are set before onCreate, where subclasses first use them.
        super.onAttach(activity);

        // here inject not the fragment but it's members if it needs it.
        if (this instanceof AppStageInjectable) {
            ((AppStageInjectable) this).injectMembers(getBaseActivity().getAppStageComponent());
        }
    }


    /**
     * Add a subscription that will unsubscribed when the fragment is about to destroy.
     *
     * @param subscription subscription instance, not null
     */
    protected void addOnDestroySubscription(Subscription subscription) {
        // Only valid after onCreate; before that the group is null.
        removeOnDestroy.add(subscription);
    }

    /**
     * Only valid after this class's onViewCreated, so subclasses must call super before adding.
     */
    public void addOnDestroyViewSubscription(Subscription subscription) {
        removeOnDestroyView.add(subscription);
    }

    /**
     * Only valid between onResume and onPause.
     */
    protected void addOnPauseSubscription(Subscription subscription) {
        removeOnPause.add(subscription);
    }

//------------------------------------------------------------------------------------------------
//  Override Points
//------------------------------------------------------------------------------------------------

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        removeOnDestroy = new CompositeSubscription();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final int layoutResId = getLayoutResId();
        // -1 means the subclass supplies no layout, and the parent's view is used.
        if (layoutResId != -1) {
            final View rootView = inflater.inflate(layoutResId, container, false);
            // inject fragment's view with crutches
            ButterKnife.bind(this, rootView);
            return rootView;
        } else {
            return super.onCreateView(inflater, container, savedInstanceState);
        }
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        removeOnDestroyView = new CompositeSubscription();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (removeOnPause != null && !removeOnPause.isUnsubscribed()) {
            removeOnPause.unsubscribe();
        }
        // Every resume starts a new group, so subscriptions added after a pause never go into an
        // old one.
        removeOnPause = new CompositeSubscription();
    }

    @Override
    public void onPause() {
        super.onPause();

        if (shouldHideKeyboardOnPause()) {
            // hide keyboard
            final View v = getBaseActivity().getCurrentFocus();
            // Without a focused view or its window token there is no keyboard to hide.
            if (v != null && v.getWindowToken() != null) {
                final InputMethodManager imm = (InputMethodManager) getBaseActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
        }

        // onPause always follows onResume, so the group exists here.
        removeOnPause.unsubscribe();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Null if onCreate never finished.
        if (null != removeOnDestroy) {
            removeOnDestroy.unsubscribe();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Null if onViewCreated was never reached.
        if (null != removeOnDestroyView) {
            removeOnDestroyView.unsubscribe();
        }
        ButterKnife.unbind(this);
    }

//------------------------------------------------------------------------------------------------
//  Inheritance API
//------------------------------------------------------------------------------------------------

    /**
     * Returns fragment's layout resource id.
     *
     * Returns -1 by default, which is then ignored and super.onCreateView is called. Otherwise
     * inflates the rootView by this resource id and does view injection using butterknife for
     * convenience.
     */
    protected int getLayoutResId() {
        return -1;
    }

    @Override
    public BaseAppActivity getBaseActivity() {
        // Throws ClassCastException unless the host activity is a BaseAppActivity.
        return (BaseAppActivity) super.getBaseActivity();
    }

    /**
     * Check if fragment is launched from application guide
     * @return boolean
     */
    protected boolean isLaunchedFromGuide() {
        // Falls back to false when the flag is absent.
        return Utils.nullSafe(() ->
                getArguments().getBoolean(PARAM_IS_LAUNCHED_FROM_GUIDE, false), false);
    }

    /**
     * Overriden to disable keyboard hiding on paused
     * @return boolean - should hide keyboard when the fragment is paused or not.
     */
    protected boolean shouldHideKeyboardOnPause() {
        return true;
    }
}
