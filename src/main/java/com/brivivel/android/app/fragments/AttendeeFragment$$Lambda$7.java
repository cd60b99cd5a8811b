/*
 * Rx Action1 bound to one AttendeeFragment that casts each value to a List and passes it to
 * showAttendees. A null list is passed on unchanged, and showAttendees treats it as "no profiles".
 */
package com.brivivel.android.app.fragments;

import java.lang.invoke.LambdaForm$Hidden;
import java.util.List;

import rx.functions.Action1;

final class AttendeeFragment$$Lambda$7 implements Action1 {
    private final AttendeeFragment arg$1;

    private AttendeeFragment$$Lambda$7(AttendeeFragment attendeeFragment) {
        this.arg$1 = attendeeFragment;
    }

    public static Action1 lambdaFactory$(AttendeeFragment attendeeFragment) {
        return new AttendeeFragment$$Lambda$7(attendeeFragment);
    }

    @Override
    @LambdaForm$Hidden
    public void call(Object obj) {
        this.arg$1.showAttendees((List) obj);
    }
}
