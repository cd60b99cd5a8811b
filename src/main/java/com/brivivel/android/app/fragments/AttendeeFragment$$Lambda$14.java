/*
 * Stateless Rx Func1 predicate that keeps an attendee only when
 * AttendeeFragment.hasNameAndNotBanned returns true. With no captured state, lambdaFactory$ always
 * returns the single shared instance.
 */
package com.brivivel.android.app.fragments;

import com.brivivel.android.app.model.attendee.Attendee;

import java.lang.invoke.LambdaForm$Hidden;

import rx.functions.Func1;

final class AttendeeFragment$$Lambda$14 implements Func1 {
    private static final AttendeeFragment$$Lambda$14 instance = new AttendeeFragment$$Lambda$14();

    private AttendeeFragment$$Lambda$14() {
    }

    public static Func1 lambdaFactory$() {
        return instance;
    }

    @Override
    @LambdaForm$Hidden
    public Object call(Object obj) {
        return AttendeeFragment.hasNameAndNotBanned((Attendee) obj);
    }
}
