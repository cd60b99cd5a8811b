/*
 * Shows any BaseFragment alone in a full-screen activity. The intent factories record the app and
 * event ids plus the fragment's class name and arguments. onCreate rebuilds a new fragment from
 * those and adds it to the content frame, and injectDependencies feeds this activity from the
 * stage component.
 */
package com.brivivel.android.app.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.brivivel.android.app.activities.base.BaseAppActivity;
import com.brivivel.android.app.dagger.components.AppStageComponent;
import com.brivivel.android.app.fragments.base.BaseFragment;
import com.brivivel.confg1yg6x.R;

public class FullScreenActivity extends BaseAppActivity {

    public static Intent intent(Context context, String appId, String eventId,
                                BaseFragment fragment) {

        Intent intent = new Intent(context, FullScreenActivity.class);
        putArgs(intent, appId, eventId);

        // Only the class name and arguments travel in the intent; the given fragment instance
        // itself is never shown, and any state outside its arguments is lost.
        intent.putExtra("fragmentName", fragment.getClass().getName())
                .putExtra("fragmentArgs", fragment.getArguments());

        return intent;
    }

    public static Intent intent(BaseAppActivity activity, BaseFragment fragment) {
        return intent(activity, activity.appId, activity.eventId, fragment);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_full_screen);

        // On recreation the fragment manager restores the earlier fragment, so adding another
        // would stack a duplicate.
        if (savedInstanceState == null) {
            BaseFragment fragment = (BaseFragment) Fragment.instantiate(this,
                    getIntent().getStringExtra("fragmentName"),
                    getIntent().getBundleExtra("fragmentArgs"));

            getSupportFragmentManager().beginTransaction()
                    .add(R.id.content_frame, fragment)
                    .commit();
        }

    }

    @Override
    protected void injectDependencies(AppStageComponent appStageComponent) {
        appStageComponent.inject(this);
    }

}
