/*
 * Rx Action1 bound to one AttendeeFragment that casts each value to BaseAppFragment and passes it
 * to switchToFragment. That method shows the fragment through the base activity, using
 * Source.LEFT_MENU and false.
 */
package com.brivivel.android.app.fragments;

import com.brivivel.android.app.fragments.base.BaseAppFragment;

import java.lang.invoke.LambdaForm$Hidden;

import rx.functions.Action1;

final class AttendeeFragment$$Lambda$9 implements Action1 {
    private final AttendeeFragment arg$1;

    private AttendeeFragment$$Lambda$9(AttendeeFragment attendeeFragment) {
        this.arg$1 = attendeeFragment;
    }

    public static Action1 lambdaFactory$(AttendeeFragment attendeeFragment) {
        return new AttendeeFragment$$Lambda$9(attendeeFragment);
    }

    @Override
    @LambdaForm$Hidden
    public void call(Object obj) {
        this.arg$1.switchToFragment((BaseAppFragment) obj);
    }
}
