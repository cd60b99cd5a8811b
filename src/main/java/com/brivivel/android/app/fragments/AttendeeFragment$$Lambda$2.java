/*
 * Rx Func1 filter bound to one AttendeeFragment that asks AttendeeFragment.isScrollerInactive for
 * its answer. The Boolean it receives is cast and passed along, but the fragment's method ignores
 * it and checks only isScrollerActive.
 */
package com.brivivel.android.app.fragments;

import java.lang.invoke.LambdaForm$Hidden;

import rx.functions.Func1;

final class AttendeeFragment$$Lambda$2 implements Func1 {
    private final AttendeeFragment arg$1;

    private AttendeeFragment$$Lambda$2(AttendeeFragment attendeeFragment) {
        this.arg$1 = attendeeFragment;
    }

    public static Func1 lambdaFactory$(AttendeeFragment attendeeFragment) {
        return new AttendeeFragment$$Lambda$2(attendeeFragment);
    }

    @Override
    @LambdaForm$Hidden
    public Object call(Object obj) {
        return this.arg$1.isScrollerInactive((Boolean) obj);
    }
}
