/*
 * Rx Func1 that keeps one attendee-stream Observable. For each inner attendee Observable it
 * receives, it returns AttendeeFragment.sortIfNotEmpty applied to that kept stream and the
 * received one.
 */
package com.brivivel.android.app.fragments;

import java.lang.invoke.LambdaForm$Hidden;

import rx.Observable;
import rx.functions.Func1;

final class AttendeeFragment$$Lambda$11 implements Func1 {
    private final Observable arg$1;

    private AttendeeFragment$$Lambda$11(Observable observable) {
        this.arg$1 = observable;
    }

    public static Func1 lambdaFactory$(Observable observable) {
        return new AttendeeFragment$$Lambda$11(observable);
    }

    @Override
    @LambdaForm$Hidden
    public Object call(Object obj) {
        return AttendeeFragment.sortIfNotEmpty(this.arg$1, (Observable) obj);
    }
}
