/*
 * Streams a paged, cursor-linked source as a growing list of items. A caller-supplied function
 * fetches one chunk per cursor. Chunks are chained by following each chunk's next cursor until
 * "0", and their items are flattened into one item stream. getStream emits a first batch, then
 * merges each action queued through updateFromTo into the previous list, keeping one item per id,
 * sorted by id in descending order.
 */
package com.brivivel.android.app.providers;

import com.brivivel.android.app.data.Identifiable;
import com.brivivel.android.app.data.Streamable;
import com.brivivel.android.app.utils.rx.RxUtils;

import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.subjects.ReplaySubject;

public final class ItemStreamer<I extends Identifiable, T extends Streamable<I>> {

    /**
     * Replays every queued action to each new subscriber, so actions queued before getStream
     * subscribes are still applied.
     */
    private final ReplaySubject<LoadAction> actionsQueue = ReplaySubject.create();

    private final CursorObservableFunc<I,T> mCursorFunc;

    protected ItemStreamer(CursorObservableFunc<I,T> cursorFunc) {
        mCursorFunc = cursorFunc;
    }

    public Observable<List<I>> getStream(int batchSize) {
        // Cached because this list is both emitted directly and used as the scan seed, so the
        // chunks are fetched only once.
        final Observable<List<I>> cachedAll = loadAll().take(batchSize).toList().cache();

        // each queued action is applied on top of the previous result
        final Observable<List<I>> uncachedStream = Observable.concat(actionsQueue.scan(
                cachedAll,
                (allItems, action) -> allItems.switchMap(items -> applyAction(items, action)).cache()));

        return cachedAll.concatWith(uncachedStream);
    }

    public void updateFromTo(String from, String to, int howMany) {
        actionsQueue.onNext(new LoadAction(from, to, howMany));
    }

    public Observable<I> loadAll() {
        return unwrapStreamables(loadFrom(null));
    }

    private Observable<T> loadFrom(String cursor) {

        return Observable.create(subscriber -> subscribeToNestedChunks(cursor, subscriber));
    }

    // emits the chunk for the cursor and follows the next cursor until "0" marks the end
    private void subscribeToNestedChunks(String cursor, Subscriber<? super T> subscriber) {
        // Adding the chunk subscription to the outer subscriber means unsubscribing downstream
        // also stops the fetch in progress.
        subscriber.add(fetchChunk(cursor)
                .subscribe(streamable -> {
                    subscriber.onNext(streamable);

                    String nextCursor = streamable.getCursor();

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
                .takeWhile(i -> to == null || i.getId().compareTo(to) >= 0);
    }

    private Observable<I> unwrapStreamables(Observable<T> streamables) {
        return streamables.concatMap(streamable -> Observable.from(streamable.getItems()));
    }

    protected Observable<T> fetchChunk(String cursor) {
        return mCursorFunc.call(cursor);
    }

    public ReactivePersistanceEngine.Updatable<List<I>, LoadAction> getUpdatable() {
        // Exposes applyAction as the update function that merges an action into a stored list.
        return this::applyAction;
    }

    public Observable<List<I>> applyAction(List<I> oldValue, LoadAction loadAction) {
        Observable<I> loaded;

        if (loadAction == null) {
            // A null action loads the newest 20 items.
            loaded = loadFromTo(null, null).take(20);
        } else {
            Observable<I> loadFromTo = loadFromTo(loadAction.from, loadAction.to);
            if (loadAction.from == null && loadAction.to != null && loadAction.howMany > 0) {
                // With only a lower bound, it keeps the howMany items closest to to. With c, b and
                // howMany 1, it yields b.
                loaded = loadFromTo.takeLast(loadAction.howMany);
            } else if (loadAction.to == null && loadAction.howMany > 0) {
                loaded = loadFromTo.take(loadAction.howMany);
            } else {
                // Any other case, including howMany <= 0, is capped at 20 items.
                loaded = loadFromTo.take(20);
            }
        }
        return loaded
                .toList()
                .flatMap(newItems -> {
                    // A null old list counts as empty, and null entries are dropped.
                    Observable<I> oldItemsObs = oldValue == null ? Observable.empty() : Observable.from(oldValue)
                            .filter(RxUtils.notNull);
                    // New items come first, so distinct keeps the freshly loaded item when an id
                    // appears twice.
                    return Observable.concat(Observable.from(newItems), oldItemsObs)
                            .distinct(i -> i.getId())
                            .toSortedList((i, i2) -> i2.getId().compareTo(i.getId()));
                });
    }

    public static <I extends Identifiable, T extends Streamable<I>> ItemStreamer<I, T> createStreamer(CursorObservableFunc<I, T> cursorFunc) {
        return new ItemStreamer<>(cursorFunc);
    }

    /**
     * Which items to load: from the item {@code from} (null = the newest) down to the item
     * {@code to} (null = no bound), at most {@code howMany} of them.
     */
    public static class LoadAction {
        public final String from;
        public final String to;
        public final int howMany;

        public LoadAction(String from, String to, int howMany) {
            this.from = from;
            this.to = to;
            this.howMany = howMany;
        }
    }

    /**
     * Fetches the chunk at a cursor (null = the first chunk).
     */
    public interface CursorObservableFunc<I extends Identifiable, T extends Streamable<I>> {
        Observable<T> call(String cursor);
    }
}
