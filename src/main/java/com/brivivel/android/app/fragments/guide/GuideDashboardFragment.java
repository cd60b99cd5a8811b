/*
 * Home screen that shows every feature of the application config in an AbsListView. A subclass can
 * override createAdapter and the layout to show rows instead of tiles. Each config emission
 * replaces the adapter's data on the main thread. A tap asks LeftMenuFragment for that feature's
 * screen and switches the activity's content to it.
 */
package com.brivivel.android.app.fragments.guide;

import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;

import com.brivivel.android.app.adapters.FeaturesAdapter;
import com.brivivel.android.app.dagger.components.AppStageComponent;
import com.brivivel.android.app.fragments.base.BaseAppFragment;
import com.brivivel.android.app.fragments.base.BaseFragment;
import com.brivivel.android.app.fragments.slidingmenu.LeftMenuFragment;
import com.brivivel.android.app.keen.KeenHelper;
import com.brivivel.android.app.model.features.base.Feature;
import com.brivivel.android.app.providers.HoustonProvider;
import com.brivivel.android.app.ui.Source;
import com.brivivel.android.app.utils.AppStageInjectable;
import com.brivivel.android.app.utils.Utils;
import com.brivivel.confg1yg6x.R;

import javax.inject.Inject;

import rx.android.schedulers.AndroidSchedulers;

/**
 * The guide app's home: the config's features as a grid of tiles; a tap opens the feature as the
 * left menu would.
 */
public class GuideDashboardFragment extends BaseAppFragment implements AppStageInjectable {

    @Inject
    HoustonProvider houstonProvider;
    @Inject
    KeenHelper keenHelper;

    /**
     * Hook for subclasses, called once each time the view is created.
     */
    protected FeaturesAdapter createAdapter() {
        return new FeaturesAdapter(getActivity(), R.layout.adapter_item_feature_tile, true);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_guide_dashboard;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final AbsListView featuresView = (AbsListView) view.findViewById(R.id.features_view);
        final FeaturesAdapter adapter = createAdapter();
        featuresView.setAdapter(adapter);
        // The feature is read back by position from the same adapter instance the view displays.
        featuresView.setOnItemClickListener((parent, v, position, id) -> openFeature(adapter.getItem(position)));

        // Results move to the main thread before they touch the adapter, and the subscription is
        // dropped when the view is destroyed.
        addOnDestroyViewSubscription(houstonProvider.getApplicationConfig()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(config -> adapter.setData(config.data.features)));
    }

    private void openFeature(Feature feature) {
        // getFeatureFragment can throw IllegalStateException for a feature it cannot open, and the
        // message is then shown in an alert instead of crashing. The empty-string concatenation
        // turns a null message into the text "null" rather than passing null.
        try {
            final BaseFragment fragment = LeftMenuFragment.getFeatureFragment(keenHelper, feature, getBaseActivity());
            getBaseActivity().switchContent(fragment, Source.FRAGMENT, false);
        } catch (IllegalStateException e) {
            Utils.showAlert(getActivity(), "" + e.getLocalizedMessage());
        }
    }

    @Override
    public void injectMembers(AppStageComponent component) {
        component.inject(this);
    }
}
