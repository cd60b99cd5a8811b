package com.brivivel.android.app.adapters.timeline;

import com.brivivel.android.app.activities.base.BaseAppActivity;

/**
 * The screen a social content adapter lives in.
 */
public interface SocialAdapterContainer {
    void disableSwipeToRefresh(boolean disable);

    BaseAppActivity getBaseActivity();
}
