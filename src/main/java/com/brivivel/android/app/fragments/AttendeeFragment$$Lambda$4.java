/*
 * Stateless Rx Func1 that turns a List of attendees into an Observable of those with a name who
 * are not banned, via AttendeeFragment.toAttendeeObservable. lambdaFactory$ always returns one
 * shared instance.
 */
package com.brivivel.android.app.fragments;

import java.lang.invoke.LambdaForm$Hidden;
import java.util.List;

import rx.functions.Func1;

final class AttendeeFragment$$Lambda$4 implements Func1 {
    private static final AttendeeFragment$$Lambda$4 instance = new AttendeeFragment$$Lambda$4();

    private AttendeeFragment$$Lambda$4() {
    }

    public static Func1 lambdaFactory$() {
        return instance;
    }

    @Override
    @LambdaForm$Hidden
    public Object call(Object obj) {
        return AttendeeFragment.toAttendeeObservable((List) obj);
    }
}
