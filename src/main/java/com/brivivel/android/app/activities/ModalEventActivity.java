package com.brivivel.android.app.activities;

import android.content.Context;
import android.content.Intent;

import com.brivivel.android.app.dagger.components.AppStageComponent;
import com.brivivel.android.app.fragments.base.BaseFragment;

/**
 * A modal screen opened from outside the app's screens (notifications, splash) for one event
 * stage; {@code closable} false hides the close button.
 */
public class ModalEventActivity extends ModalActivity {

    public static Intent intent(Context context, String appId, String eventId, BaseFragment fragment) {
        return intent(context, appId, eventId, fragment, true);
    }

    public static Intent intent(Context context, String appId, String eventId, BaseFragment fragment,
                                boolean closable) {
        return fill(new Intent(context, ModalEventActivity.class), appId, eventId, fragment, closable);
    }

    @Override
    protected void injectDependencies(AppStageComponent appStageComponent) {
        appStageComponent.inject(this);
    }
}
