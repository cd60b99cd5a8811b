package com.brivivel.android.app.utils;

import android.content.res.Resources;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import com.brivivel.android.app.activities.base.BaseAppActivity;
import com.brivivel.android.app.fragments.profiles.AttendeeProfileFragmentBuilder;
import com.brivivel.android.app.model.timeline.attachment.Mention;
import com.brivivel.confg1yg6x.R;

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
     * Clickable span for one mention: tapping it opens that attendee's profile by the mention id.
     */
    static final class MentionLinkSpan extends ClickableSpan {
        final BaseAppActivity activity;
        final Mention mention;
        final Resources resources;

        MentionLinkSpan(BaseAppActivity baseAppActivity, Mention clickedMention, Resources appResources) {
            super();
            activity = baseAppActivity;
            mention = clickedMention;
            resources = appResources;
        }

        @Override
        public void onClick(View view) {
            activity.switchContent((new AttendeeProfileFragmentBuilder(mention.id)).build());
        }

        @Override
        public void updateDrawState(TextPaint textPaint) {
            // Replaces ClickableSpan's default link colour and underline, so mentions show in
            // brivivel_blue with no underline.
            textPaint.setColor(resources.getColor(R.color.brivivel_blue));
            textPaint.setUnderlineText(false);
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
            spannable.setSpan(new MentionLinkSpan(activity, mention, activity.getResources()), start, from,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannable;
    }

    /**
     * The mentions marked in the composer text, in text order.
     */
    public static List<Mention> findMentions(Editable text) {
        MentionSpan[] spans = text.getSpans(0, text.length(), MentionSpan.class);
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
