/*
 * Keeps the attendee returned by attendeeMe persisted under "attendee_me" and, on each successful
 * fetch, also copies its id into "myAttendeeId" in the same preferences. An RPC failure becomes a
 * null attendee; other errors propagate to the caller.
 */
package com.brivivel.android.app.providers.datasets;

import android.content.SharedPreferences;
import android.os.Handler;

import com.brivivel.android.app.dagger.AppStageScope;
import com.brivivel.android.app.model.attendee.Attendee;
import com.brivivel.android.app.providers.SocialProvider;
import com.brivivel.android.app.rpc.JsonRpcException;
import com.fasterxml.jackson.databind.ObjectMapper;

import javax.inject.Inject;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;

@AppStageScope
public class MyAttendeeDataset extends ReactivePersistentDataset<Attendee, Void> {
    @Inject
    protected SocialProvider socialProvider;

    /**
     * Held so the attendee id can be written to the same preferences the parent stores the payload
     * in.
     */
    private final SharedPreferences mSharedPreferences;

    @Inject
    public MyAttendeeDataset(SharedPreferences sharedPreferences,
                             ObjectMapper objectMapper, Handler observeHandler) {
        super("attendee_me", sharedPreferences,
                objectMapper.getTypeFactory().uncheckedSimpleType(Attendee.class), objectMapper,
                observeHandler);
        mSharedPreferences = sharedPreferences;
    }

    @Override
    protected Observable<Attendee> performUpdate(Attendee currentPayload, Void payloadId) {
        return socialProvider.attendeeMe()
            .doOnNext(new Action1<Attendee>() {
                @Override
                public void call(Attendee attendeeMe) {
                    if(attendeeMe != null) {
                        // apply writes to disk asynchronously, so the update path does not block
                        // on storage.
                        mSharedPreferences.edit()
                        .putString("myAttendeeId", attendeeMe.id)
                        .apply();
                    }
                }
            })
                .onErrorResumeNext(new Func1<Throwable, Observable<? extends Attendee>>() {
                    @Override
                    public Observable<? extends Attendee> call(Throwable throwable) {
                        // A JsonRpcException yields a null Attendee. Other throwables go on
                        // unchanged through Observable.error.
                        if(throwable instanceof JsonRpcException){
                            return Observable.just((Attendee)null);
                        } else {
                            return Observable.error(throwable);
                        }
                    }
                });
    }
}
