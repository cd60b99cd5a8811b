/*
 * Stateless Rx Func1 that turns an Observable of attendees into their name-sorted list through
 * AttendeeFragment.sortAttendees. It holds no state, so lambdaFactory$ always hands back the one
 * shared instance.
 */
package com.brivivel.android.app.fragments;

import java.lang.invoke.LambdaForm$Hidden;

import rx.Observable;
import rx.functions.Func1;

final class AttendeeFragment$$Lambda$12 implements Func1 {
    private static final AttendeeFragment$$Lambda$12 instance = new AttendeeFragment$$Lambda$12();

    private AttendeeFragment$$Lambda$12() {
    }

    public static Func1 lambdaFactory$() {
        return instance;
    }

    @Override
    @LambdaForm$Hidden
    public Object call(Object obj) {
        return AttendeeFragment.sortAttendees((Observable) obj);
    }
}
