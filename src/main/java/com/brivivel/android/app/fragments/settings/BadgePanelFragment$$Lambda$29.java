/*
 * Dialog button listener bound only to a BadgePanelFragment; on click it hands the dialog and the
 * clicked button index to the fragment's _lambda$showDiscardChangesAlert$303.
 */
package com.brivivel.android.app.fragments.settings;

import android.content.DialogInterface;

final class BadgePanelFragment$$Lambda$29 implements DialogInterface.OnClickListener {
    private final BadgePanelFragment arg$1;

    private BadgePanelFragment$$Lambda$29(BadgePanelFragment badgePanelFragment) {
        this.arg$1 = badgePanelFragment;
    }

    /**
     * Unlike the listener that also captures a Pair, this one carries no extra data, only the
     * fragment.
     */
    public static DialogInterface.OnClickListener lambdaFactory$(BadgePanelFragment badgePanelFragment) {
        return new BadgePanelFragment$$Lambda$29(badgePanelFragment);
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        this.arg$1._lambda$showDiscardChangesAlert$303(dialogInterface, i);
    }
}
