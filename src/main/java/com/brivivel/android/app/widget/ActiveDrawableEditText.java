/*
 * An AppCompatEditText that adds nothing beyond the two standard constructors, so it can be
 * created in code and inflated from layout XML.
 */
package com.brivivel.android.app.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;

/**
 * Text field of the account forms.
 */
public class ActiveDrawableEditText extends AppCompatEditText {

    public ActiveDrawableEditText(Context context) {
        super(context);
    }

    public ActiveDrawableEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
