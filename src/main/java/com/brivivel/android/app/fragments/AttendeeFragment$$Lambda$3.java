/*
 * Rx Action1 bound to one AttendeeFragment. For each Boolean it receives it calls
 * moveScrollerOffscreen, which ignores the value and slides the fast scroller right by its own
 * width.
 */
package com.brivivel.android.app.fragments;

import java.lang.invoke.LambdaForm$Hidden;

import rx.functions.Action1;

final class AttendeeFragment$$Lambda$3 implements Action1 {
    private final AttendeeFragment arg$1;

    private AttendeeFragment$$Lambda$3(AttendeeFragment attendeeFragment) {
        this.arg$1 = attendeeFragment;
    }

    public static Action1 lambdaFactory$(AttendeeFragment attendeeFragment) {
        return new AttendeeFragment$$Lambda$3(attendeeFragment);
    }

    @Override
    @LambdaForm$Hidden
    public void call(Object obj) {
        this.arg$1.moveScrollerOffscreen((Boolean) obj);
    }
}
