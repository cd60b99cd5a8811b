/*
 * Rx Action1 that passes each Notification to AttendeeFragment.stopRefreshing. That method ignores
 * what kind of notification it gets and only turns off the swipe layout's refreshing spinner, so
 * errors stop the spinner too.
 */
package com.brivivel.android.app.fragments;

import java.lang.invoke.LambdaForm$Hidden;

import rx.Notification;
import rx.functions.Action1;

final class AttendeeFragment$$Lambda$10 implements Action1 {
    private final AttendeeFragment arg$1;

    private AttendeeFragment$$Lambda$10(AttendeeFragment attendeeFragment) {
        this.arg$1 = attendeeFragment;
    }

    public static Action1 lambdaFactory$(AttendeeFragment attendeeFragment) {
        return new AttendeeFragment$$Lambda$10(attendeeFragment);
    }

    @Override
    @LambdaForm$Hidden
    public void call(Object obj) {
        this.arg$1.stopRefreshing((Notification) obj);
    }
}
