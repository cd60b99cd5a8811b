/*
 * SwipeRefreshLayout listener bound to one AttendeeFragment. A pull-to-refresh gesture calls
 * refreshAttendees, which reloads all attendees and clears the spinner at the first result, error
 * or completion.
 */
package com.brivivel.android.app.fragments;

import android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener;

import java.lang.invoke.LambdaForm$Hidden;

final class AttendeeFragment$$Lambda$8 implements OnRefreshListener {
    private final AttendeeFragment arg$1;

    private AttendeeFragment$$Lambda$8(AttendeeFragment attendeeFragment) {
        this.arg$1 = attendeeFragment;
    }

    public static OnRefreshListener lambdaFactory$(AttendeeFragment attendeeFragment) {
        return new AttendeeFragment$$Lambda$8(attendeeFragment);
    }

    @Override
    @LambdaForm$Hidden
    public void onRefresh() {
        this.arg$1.refreshAttendees();
    }
}
