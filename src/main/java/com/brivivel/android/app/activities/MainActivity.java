/*
 * Main drawer activity that asks for a second back press before exiting, unless mExitImmediately
 * is set. The first press shows a toast and opens a two-second window in which a second press
 * exits.
 */
package com.brivivel.android.app.activities;

import android.os.Handler;
import android.widget.Toast;

import com.brivivel.android.app.activities.base.BaseNavigationDrawerActivity;
import com.brivivel.android.app.dagger.components.AppStageComponent;
import com.brivivel.confg1yg6x.R;

public class MainActivity extends BaseNavigationDrawerActivity {

    private boolean mCanExit = false;
    private Toast mExitToast;

    @Override
    protected void injectDependencies(AppStageComponent appStageComponent) {
        appStageComponent.inject(this);
    }

    @Override
    protected boolean canExit() {
        boolean canExit = false;

        // exit on a second press or when no confirmation is needed
        if (mCanExit || mExitImmediately) {
            canExit = true;
            // The pending "press again" toast is cancelled so it does not linger after exit.
            if (mExitToast != null) {
                mExitToast.cancel();
            }
        } else {
            mCanExit = true;
            if (mExitToast == null) {
                mExitToast = Toast.makeText(this, R.string.press_again_to_exit, Toast.LENGTH_LONG);
            }
            mExitToast.show();

            // Reopens the confirmation after 2000 ms: a press at 0 ms shows the toast, a press at
            // 1500 ms exits, and a press at 2500 ms would only show the toast again.
            new Handler().postDelayed(() -> mCanExit = false, 2000);
        }

        return canExit;
    }
}
