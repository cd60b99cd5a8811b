/*
 * Stateless Rx Func2 comparator that orders two attendees with AttendeeFragment.compareByName,
 * returning a boxed Integer. It captures nothing, so lambdaFactory$ always returns the same single
 * instance.
 */
package com.brivivel.android.app.fragments;

import com.brivivel.android.app.model.attendee.Attendee;

import java.lang.invoke.LambdaForm$Hidden;

import rx.functions.Func2;

final class AttendeeFragment$$Lambda$13 implements Func2 {
    private static final AttendeeFragment$$Lambda$13 instance = new AttendeeFragment$$Lambda$13();

    private AttendeeFragment$$Lambda$13() {
    }

    public static Func2 lambdaFactory$() {
        return instance;
    }

    @Override
    @LambdaForm$Hidden
    public Object call(Object first, Object second) {
        return AttendeeFragment.compareByName((Attendee) first, (Attendee) second);
    }
}
