/*
 * Collects the items of a source into a fresh HashSet per subscription and emits that set once,
 * when the source completes. Duplicates collapse into one element. An error is passed on and no
 * set is emitted. The single shared instance serves every element type, since each call builds its
 * own subscriber.
 */
package com.brivivel.android.app.utils.rx;

import java.util.HashSet;
import java.util.Set;

import rx.Observable;
import rx.Subscriber;

/**
 * Collects every item of the source into one Set, emitted when the source completes.
 */
public final class OperatorToObservableSet<T> implements Observable.Operator<Set<T>, T> {

    private static final OperatorToObservableSet<Object> INSTANCE = new OperatorToObservableSet<>();

    @SuppressWarnings("unchecked")
    public static <T> OperatorToObservableSet<T> instance() {
        return (OperatorToObservableSet<T>) INSTANCE;
    }

    @Override
    public Subscriber<? super T> call(final Subscriber<? super Set<T>> child) {
        final Subscriber<T> parent = new Subscriber<T>() {
            private final Set<T> set = new HashSet<>();

            @Override
            public void onStart() {
                // Requests without limit so the source is never held back, whatever the child
                // requests, because the child only ever receives one item.
                request(Long.MAX_VALUE);
            }

            @Override
            public void onNext(T t) {
                set.add(t);
            }

            @Override
            public void onError(Throwable e) {
                child.onError(e);
            }

            @Override
            public void onCompleted() {
                child.onNext(set);
                child.onCompleted();
            }
        };
        // Unsubscribing the child also unsubscribes this subscriber and so stops the upstream.
        child.add(parent);
        return parent;
    }
}
