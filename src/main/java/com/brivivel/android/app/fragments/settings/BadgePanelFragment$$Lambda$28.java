/*
 * Dialog button listener holding a BadgePanelFragment and an android Pair; on click it passes the
 * pair, the dialog and the clicked button index to the fragment's
 * _lambda$showDiscardChangesAlert$302.
 */
package com.brivivel.android.app.fragments.settings;

import android.content.DialogInterface;
import android.util.Pair;

final class BadgePanelFragment$$Lambda$28 implements DialogInterface.OnClickListener {
    private final BadgePanelFragment arg$1;
    private final Pair arg$2;

    private BadgePanelFragment$$Lambda$28(BadgePanelFragment badgePanelFragment, Pair pair) {
        this.arg$1 = badgePanelFragment;
        this.arg$2 = pair;
    }

    public static DialogInterface.OnClickListener lambdaFactory$(BadgePanelFragment badgePanelFragment, Pair pair) {
        return new BadgePanelFragment$$Lambda$28(badgePanelFragment, pair);
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // The int is the button or item index that DialogInterface.OnClickListener supplies,
        // passed through unchanged.
        this.arg$1._lambda$showDiscardChangesAlert$302(this.arg$2, dialogInterface, i);
    }
}
