/*
 * Renders an HTML string as styled text whose links respond to taps, by parsing it with
 * Html.fromHtml and installing LinkMovementMethod on each call.
 */
package com.brivivel.android.app.widget;

import android.content.Context;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Shows an HTML text (paragraphs, emphasis, links); its links open on tap.
 */
public class RichTextView extends TextView {

    public RichTextView(Context context) {
        super(context);
    }

    public RichTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * A null html shows empty text instead of reaching Html.fromHtml. The conditional's static
     * type is CharSequence, so the call goes to TextView's own setText and not back into this
     * overload.
     */
    public void setText(String html) {
        setText(html == null ? "" : Html.fromHtml(html));
        setMovementMethod(LinkMovementMethod.getInstance());
    }
}
