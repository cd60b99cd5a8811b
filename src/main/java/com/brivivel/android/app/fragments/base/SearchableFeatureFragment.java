/*
 * Filters a feature's items by the text emitted from searchObs and passes each result to the
 * subclass's bindList. Separately, it reports settled search terms to analytics together with the
 * feature id. Both subscriptions end when the view is destroyed.
 */
package com.brivivel.android.app.fragments.base;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.brivivel.android.app.keen.KeenHelper;
import com.brivivel.android.app.model.config.AppStageConfig;
import com.brivivel.android.app.model.features.HasItems;
import com.brivivel.android.app.model.features.HasPriority;
import com.brivivel.android.app.model.features.base.Feature;
import com.brivivel.android.app.model.features.items.SearchableItem;
import com.brivivel.android.app.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Observable;

import timber.log.Timber;

/**
 * Additional search stuff.
 */
public abstract class SearchableFeatureFragment<Z extends SearchableItem & HasPriority, T extends Feature & HasItems<Z>>
        extends AbstractFeatureFragment<T> {

    public abstract void bindList(List<Z> list, T feature);

    @Override
    protected void bindFeature(T feature, AppStageConfig config) {
        // Identical consecutive queries are skipped. Null items give an empty list, an empty query
        // gives all items, and any other query keeps only the items that Utils.match accepts.
        addOnDestroyViewSubscription(searchObs
                .distinctUntilChanged()
                .flatMap(query -> {
                    Timber.d("search query = %s", query);
                    return feature.getItems() == null ?
                            Observable.just(Collections.<Z>emptyList()) :
                            TextUtils.isEmpty(query) ? Observable.just(feature.getItems())
                                    : Observable.from(feature.getItems())
                                    .filter(item -> {
                                        return Utils.match(query, item);
                                    })
                                    .toList();
                })
                .subscribe(list -> bindList(list == null ? new ArrayList<>() : list, feature),
                        throwable -> Timber.e("ERROR", throwable)));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final KeenHelper keen = getBaseActivity().getKeenHelper();
        // For example, typing c, ca, cat within two seconds reports only cat. Clearing the box and
        // then typing cat again reports nothing, because the empty string is dropped before the
        // duplicate check.
        addOnDestroyViewSubscription(searchObs
                .debounce(2, TimeUnit.SECONDS)
                .filter(s -> !TextUtils.isEmpty(s))
                .distinctUntilChanged()
                .subscribe(s -> {
                    Timber.d("feature search report for \"%s\"", s);
                    keen.reportFeatureSearch(s, featureId);
                }, throwable -> Timber.e(throwable, "some error during listening for feature search")));
    }
}
