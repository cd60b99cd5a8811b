package com.brivivel.android.app.adapters.timeline;

import android.support.v7.widget.RecyclerView;

import rx.Observable;
import rx.subjects.PublishSubject;

/**
 * An adapter of social content that can ask its screen for fresher data.
 */
public abstract class BaseSocialContentAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    public enum UpdateRequest {
        /** the visible range should be reloaded (e.g. the end of the list came into view) */
        VIEWPORT,
        /** a poll changed on the server */
        POLLS
    }

    protected final PublishSubject<UpdateRequest> updateRequests = PublishSubject.create();

    public Observable<UpdateRequest> getUpdatesRequests() {
        return updateRequests.asObservable();
    }
}
