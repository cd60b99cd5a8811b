package com.brivivel.android.app.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

/**
 * Contact button of a profile; checked (shown activated) once the viewer follows or is connected
 * with the attendee on that network.
 */
public class ProfileSocialButton extends AppCompatButton {

    public ProfileSocialButton(Context context) {
        super(context);
    }

    public ProfileSocialButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setChecked(boolean checked) {
        setActivated(checked);
    }
}
