/*
 * Rx Action1 that opens an attendee's profile: each object passed to call is cast to Attendee and
 * handed to AttendeeFragment.openAttendeeProfile. Instances come only from lambdaFactory$ because
 * the constructor is private.
 */
package com.brivivel.android.app.fragments;

import com.brivivel.android.app.model.attendee.Attendee;

import java.lang.invoke.LambdaForm$Hidden;

import rx.functions.Action1;

final class AttendeeFragment$$Lambda$1 implements Action1 {
    private final AttendeeFragment arg$1;

    private AttendeeFragment$$Lambda$1(AttendeeFragment attendeeFragment) {
        this.arg$1 = attendeeFragment;
    }

    public static Action1 lambdaFactory$(AttendeeFragment attendeeFragment) {
        return new AttendeeFragment$$Lambda$1(attendeeFragment);
    }

    @Override
    @LambdaForm$Hidden
    public void call(Object obj) {
        this.arg$1.openAttendeeProfile((Attendee) obj);
    }
}
