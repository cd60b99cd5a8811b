package com.brivivel.android.app.utils;

import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import com.brivivel.android.app.activities.base.BaseAppActivity;
import com.brivivel.android.app.model.timeline.attachment.Mention;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Mentions of attendees in post texts: marked in the composer while typing, sent as attachments,
 * and shown as links to the attendee's profile.
 */
public class MentionsHelper {

    /**
     * Marks a picked attendee's name in the composer text.
     */
    public static class MentionSpan extends ForegroundColorSpan {
        public final String id;

        public MentionSpan(String id, int color) {
            super(color);
            this.id = id;
        }
    }

    /**
     * The text with each mentioned attendee's name (in attachment order) made a link to that
     * attendee's profile.
     */
    public static CharSequence markMentions(String text, List<?> attachments, BaseAppActivity activity) {
        if (text == null) return null;
        SpannableString spannable = new SpannableString(text);
        if (attachments == null) return spannable;
        int from = 0;
        for (Object attachment : attachments) {
            if (!(attachment instanceof Mention)) continue;
            Mention mention = (Mention) attachment;
            if (mention.name == null || mention.name.isEmpty()) continue;
            int start = text.indexOf(mention.name, from);
            if (start < 0) continue;
            from = start + mention.name.length();
            spannable.setSpan(new MentionsHelper$1(activity, mention, activity.getResources()), start, from,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannable;
    }

    /**
     * The mentions marked in the composer text, in text order.
     */
    public static List<Mention> findMentions(Editable text) {
        MentionSpan[] spans = text.getSpans(0, text.length(), MentionSpan.class);
        // A lambda, not an anonymous class: the name MentionsHelper$1 belongs to the link span.
        Arrays.sort(spans, (s1, s2) -> text.getSpanStart(s1) - text.getSpanStart(s2));
        List<Mention> mentions = new ArrayList<>();
        for (MentionSpan span : spans) {
            int start = text.getSpanStart(span);
            int end = text.getSpanEnd(span);
            if (start < end) {
                mentions.add(new Mention(span.id, text.subSequence(start, end).toString()));
            }
        }
        return mentions;
    }
}
