/*
 * Click listener that binds one BadgePanelFragment, one CheckedTextView and one BadgeTag together,
 * and on each click hands all three plus the clicked View to the fragment's
 * _lambda$updateSelectedTags$295.
 */
package com.brivivel.android.app.fragments.settings;

import android.view.View;
import android.widget.CheckedTextView;

import com.brivivel.android.app.model.profile.tags.BadgeTag;

final class BadgePanelFragment$$Lambda$20 implements View.OnClickListener {
    private final BadgePanelFragment arg$1;
    /**
     * The text view and tag are fixed when the listener is created, so each listener serves
     * exactly one view and tag pair; a second pair needs its own listener.
     */
    private final CheckedTextView arg$2;
    private final BadgeTag arg$3;

    private BadgePanelFragment$$Lambda$20(BadgePanelFragment badgePanelFragment, CheckedTextView checkedTextView, BadgeTag badgeTag) {
        this.arg$1 = badgePanelFragment;
        this.arg$2 = checkedTextView;
        this.arg$3 = badgeTag;
    }

    public static View.OnClickListener lambdaFactory$(BadgePanelFragment badgePanelFragment, CheckedTextView checkedTextView, BadgeTag badgeTag) {
        return new BadgePanelFragment$$Lambda$20(badgePanelFragment, checkedTextView, badgeTag);
    }

    @Override
    public void onClick(View view) {
        this.arg$1._lambda$updateSelectedTags$295(this.arg$2, this.arg$3, view);
    }
}
