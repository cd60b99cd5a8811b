package com.brivivel.android.app.providers;

import com.brivivel.android.app.data.Identifiable;
import com.brivivel.android.app.data.Streamable;
import com.brivivel.android.app.utils.rx.RxUtils;

import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.subjects.ReplaySubject;

public final class ItemStreamer<I extends Identifiable, T extends Streamable<I>> {

    private final ReplaySubject<LoadAction> actionsQueue = ReplaySubject.v();

    private final CursorObservableFunc<I,T> mCursorFunc;

    protected ItemStreamer(CursorObservableFunc<I,T> cursorFunc) {
        mCursorFunc = cursorFunc;
    }

    public Observable<List<I>> getStream(int batchSize) {
        final Observable<List<I>> cachedAll = loadAll().e(batchSize).t().e();

        // each queued action is applied on top of the previous result
        final Observable<List<I>> uncachedStream = Observable.a(actionsQueue.b(
                cachedAll,
                (allItems, action) -> allItems.m(items -> applyAction(items, action)).e()));

        return cachedAll.f(uncachedStream);
    }

    public void updateFromTo(String from, String to, int howMany) {
        actionsQueue.a(new LoadAction(from, to, howMany));
    }

    public Observable<I> loadAll() {
        return unwrapStreamables(loadFrom(null));
    }

    private Observable<T> loadFrom(String cursor) {

        return Observable.create(subscriber -> subscribeToNestedChunks(cursor, subscriber));
    }

    // emits the chunk for the cursor and follows the next cursor until "0" marks the end
    private void subscribeToNestedChunks(String cursor, Subscriber<? super T> subscriber) {
        // Adding the chunk subscription to the outer subscriber means unsubscribing also cancels
        // the fetch still in flight.
        subscriber.add(fetchChunk(cursor)
                .subscribe(streamable -> {
                    subscriber.onNext(streamable);

                    String nextCursor = streamable.getCursor();

                    // Only the literal cursor "0" completes the stream, and a null cursor does
                    // not. A null next cursor is fetched like loadAll's first chunk.
                    if ("0".equals(nextCursor)) {
                        subscriber.onCompleted();
                    } else if (!subscriber.isUnsubscribed()) {
                        subscribeToNestedChunks(nextCursor, subscriber);
                    }
                }, e -> subscriber.onError(e))
        );
    }

    public Observable<I> loadFromTo(String from, String to) {
        return unwrapStreamables(loadFrom(from))
                .o(i -> to == null || i.getId().compareTo(to) >= 0);
    }

    private Observable<I> unwrapStreamables(Observable<T> streamables) {
        return streamables.a(streamable -> Observable.from(streamable.getItems()));
    }

    protected Observable<T> fetchChunk(String cursor) {
        return mCursorFunc.call(cursor);
    }

    public ReactivePersistanceEngine.Updatable<List<I>, LoadAction> getUpdatable() {
        return this::applyAction;
    }

    public Observable<List<I>> applyAction(List<I> oldValue, LoadAction loadAction) {
        Observable<I> loaded;

        // With no action, loading starts from the first chunk with the fixed count 20.
        if (loadAction == null) {
            loaded = loadFromTo(null, null).e(20);
        } else {
            Observable<I> loadFromTo = loadFromTo(loadAction.from, loadAction.to);
            // howMany is used only when it is positive. Otherwise 20 applies.
            if (loadAction.from == null && loadAction.to != null && loadAction.howMany > 0) {
                loaded = loadFromTo.f(loadAction.howMany);
            } else if (loadAction.to == null && loadAction.howMany > 0) {
                loaded = loadFromTo.e(loadAction.howMany);
            } else {
                loaded = loadFromTo.e(20);
            }
        }
        return loaded
                .t()
                .f(newItems -> {
                    Observable<I> oldItemsObs = oldValue == null ? Observable.b() : Observable.from(oldValue)
                            .d(RxUtils.notNull);
                    return Observable.b(Observable.from(newItems), oldItemsObs)
                            .b(i -> i.getId())
                            .c((i, i2) -> i2.getId().compareTo(i.getId()));
                });
    }

    public static <I extends Identifiable, T extends Streamable<I>> ItemStreamer<I, T> createStreamer(CursorObservableFunc<I, T> cursorFunc) {
        return new ItemStreamer<>(cursorFunc);
    }
}
