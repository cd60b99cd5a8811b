package com.brivivel.android.app.fragments.profiles;

import com.brivivel.android.app.model.attendee.Attendee;

import rx.Observable;

/**
 * Implemented by the profile screen; its header pages read the shown attendee through it.
 */
public interface AttendeeProfileHost {

    Observable<Attendee> getAttendeeObservable();

    Observable<Boolean> isMe();
}
