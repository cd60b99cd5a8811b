package com.brivivel.android.app.utils;

import android.content.res.Resources;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.brivivel.android.app.activities.base.BaseAppActivity;
import com.brivivel.android.app.fragments.profiles.AttendeeProfileFragmentBuilder;
import com.brivivel.android.app.model.timeline.attachment.Mention;
import com.brivivel.confg1yg6x.R;

/**
 * Clickable span for one mention: tapping it opens that attendee's profile by the mention id.
 */
final class MentionsHelper$1 extends ClickableSpan {
    final BaseAppActivity activity;
    final Mention mention;
    final Resources resources;

    MentionsHelper$1(BaseAppActivity baseAppActivity, Mention clickedMention, Resources appResources) {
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
