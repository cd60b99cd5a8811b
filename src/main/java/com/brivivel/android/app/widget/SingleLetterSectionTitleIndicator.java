/*
 * Turns a fast-scroller section title into a single upper-case character in the device's default
 * locale, which the indicator bubble shows while the user drags the scroller.
 */
package com.brivivel.android.app.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import java.util.Locale;

import xyz.danoz.recyclerviewfastscroller.sectionindicator.title.SectionTitleIndicator;

/**
 * Section indicator of the fast scroller that shows the first letter of the section's title.
 */
public class SingleLetterSectionTitleIndicator extends SectionTitleIndicator<String> {

    public SingleLetterSectionTitleIndicator(Context context) {
        super(context);
    }

    public SingleLetterSectionTitleIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SingleLetterSectionTitleIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setSection(String title) {
        // Null or empty titles show an empty bubble instead of making substring throw. Only the
        // first char is taken, whatever it is: "apples" shows "A", and "42 talks" shows "4".
        setTitleText(TextUtils.isEmpty(title) ? "" : title.substring(0, 1).toUpperCase(Locale.getDefault()));
    }
}
