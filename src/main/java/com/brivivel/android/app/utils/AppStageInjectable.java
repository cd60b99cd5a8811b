package com.brivivel.android.app.utils;

import com.brivivel.android.app.dagger.components.AppStageComponent;

/**
 * A fragment whose members come from its activity's stage graph ({@code c.inject(this)}).
 */
public interface AppStageInjectable {
    void injectMembers(AppStageComponent c);
}
