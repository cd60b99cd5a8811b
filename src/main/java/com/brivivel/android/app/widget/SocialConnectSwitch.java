package com.brivivel.android.app.widget;

import android.content.Context;
import android.support.v7.widget.SwitchCompat;
import android.util.AttributeSet;

/**
 * Switch showing whether a social network is linked to the profile. A tap does not flip it: the
 * click listener links or unlinks, and the state follows the profile through setConnected.
 */
public class SocialConnectSwitch extends SwitchCompat {

    public SocialConnectSwitch(Context context) {
        super(context);
    }

    public SocialConnectSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setConnected(boolean connected) {
        setChecked(connected);
    }

    @Override
    public void toggle() {
        // state changes only through setConnected
    }
}
