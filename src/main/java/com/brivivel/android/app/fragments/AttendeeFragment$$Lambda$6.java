/*
 * Rx Action1 bound to one AttendeeFragment that calls showContent for every Notification.
 * showContent ignores whether the notification is a value, an error or a completion, and switches
 * the progress layout to its content state.
 */
package com.brivivel.android.app.fragments;

import java.lang.invoke.LambdaForm$Hidden;

import rx.Notification;
import rx.functions.Action1;

final class AttendeeFragment$$Lambda$6 implements Action1 {
    private final AttendeeFragment arg$1;

    private AttendeeFragment$$Lambda$6(AttendeeFragment attendeeFragment) {
        this.arg$1 = attendeeFragment;
    }

    public static Action1 lambdaFactory$(AttendeeFragment attendeeFragment) {
        return new AttendeeFragment$$Lambda$6(attendeeFragment);
    }

    @Override
    @LambdaForm$Hidden
    public void call(Object obj) {
        this.arg$1.showContent((Notification) obj);
    }
}
