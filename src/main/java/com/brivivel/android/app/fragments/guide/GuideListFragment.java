package com.brivivel.android.app.fragments.guide;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.brivivel.android.app.fragments.base.BaseFragment;
import com.brivivel.android.app.fragments.base.SearchableFeatureFragment;
import com.brivivel.android.app.model.features.HasItems;
import com.brivivel.android.app.model.features.HasPriority;
import com.brivivel.android.app.model.features.base.Feature;
import com.brivivel.android.app.model.features.items.SearchableItem;
import com.brivivel.android.app.utils.DataUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import rx.subscriptions.Subscriptions;

/**
 * A guide feature's items in a list, ordered as the feature's sorting says and filtered by the
 * search box; a tap opens the item.
 */
public abstract class GuideListFragment<Z extends SearchableItem & HasPriority, T extends Feature & HasItems<Z>>
        extends SearchableFeatureFragment<Z, T> {

    protected RecyclerView recyclerView;

    protected abstract RecyclerView.Adapter createAdapter();

    protected abstract void setItems(List<Z> items);

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The list is ready before the base class binds the feature.
        recyclerView = (RecyclerView) contentView;
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        final RecyclerView.Adapter adapter = createAdapter();
        recyclerView.setAdapter(adapter);
        super.onViewCreated(view, savedInstanceState);

        final RecyclerView.AdapterDataObserver observer = observeAdapter(adapter);
        adapter.registerAdapterDataObserver(observer);
        addOnDestroyViewSubscription(Subscriptions.create(() -> adapter.unregisterAdapterDataObserver(observer)));
    }

    @Override
    public void bindList(List<Z> list, T feature) {
        final List<Z> sorted = new ArrayList<>(list);
        Collections.sort(sorted, new DataUtils.PriorityComparator(feature.sorting));
        setItems(sorted);
    }

    /**
     * Reports the item as opened from this feature and shows its screen.
     */
    protected void openItem(BaseFragment fragment, String itemType, String itemId) {
        getBaseActivity().getKeenHelper().reportObjectDetails(featureId, itemType, itemId, featureId, "feature");
        getBaseActivity().switchContent(fragment);
    }
}
