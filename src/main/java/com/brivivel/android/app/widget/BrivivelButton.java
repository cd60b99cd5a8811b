package com.brivivel.android.app.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.Button;

import com.brivivel.confg1yg6x.R;

/**
 * A rounded button in one colour, with an optional icon left of its text.
 */
public class BrivivelButton extends Button {

    public BrivivelButton(Context context) {
        this(context, null);
    }

    public BrivivelButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTextColor(Color.WHITE);
        setCompoundDrawablePadding(getResources().getDimensionPixelSize(R.dimen.brivivel_button_padding));
    }

    /** The icon left of the text; null removes it. */
    public void setImageDrawable(Drawable drawable) {
        setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
    }

    public void setBackgroundDrawableColor(int color) {
        GradientDrawable background = new GradientDrawable();
        background.setColor(color);
        background.setCornerRadius(getResources().getDimension(R.dimen.brivivel_button_corner));
        setBackgroundDrawable(background);
    }
}
