/*
 * Shows the items of one configured feature as tabbed pages in a ViewPager. The arguments
 * featureId, title and the optional searchEnabled are set through the generated
 * PagerFragmentBuilder. onViewCreated attaches an empty adapter to the pager and tabs, then
 * subscribes to the application config. When the config arrives, a missing feature leads to the
 * timeline, a feature without items shows the error state, and otherwise the items are sorted by
 * priority, given to the adapter and the current page is told it was selected.
 */
package com.brivivel.android.app.fragments.guide;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.brivivel.android.app.adapters.pager.PagerAdapter;
import com.brivivel.android.app.fragments.TimeLineFragment;
import com.brivivel.android.app.fragments.base.SearchableFragment;
import com.brivivel.android.app.model.config.AppStageConfig;
import com.brivivel.android.app.model.features.HasPriority;
import com.brivivel.android.app.model.features.base.Feature;
import com.brivivel.android.app.model.features.base.PagenableFeature;
import com.brivivel.android.app.model.features.items.PagenableItem;
import com.brivivel.android.app.ui.Source;
import com.brivivel.android.app.utils.DataUtils;
import com.brivivel.android.app.widget.ProgressLayout;
import com.brivivel.confg1yg6x.R;
import com.hannesdorfmann.fragmentargs.annotation.Arg;
import com.hannesdorfmann.fragmentargs.annotation.FragmentWithArgs;

import java.util.Collections;

import rx.functions.Action1;

@FragmentWithArgs
public class PagerFragment
        <Z extends PagenableItem & HasPriority, T extends PagenableFeature<Z>>
        extends SearchableFragment
{
    ViewPager viewPager;
    ProgressLayout progressLayout;
    TabLayout tabLayout;

    private PagerAdapter<Z> mPagerAdapter;
    @Arg(required = false)
    boolean searchEnabled = true;

    @Arg
    String featureId;
    @Arg
    String title;

    public static <Z extends PagenableItem & HasPriority, T extends PagenableFeature<Z>> PagerFragment<Z, T>
    newInstance(Feature feature) {
        // Same as passing bottom as false, so search stays enabled.
        return newInstance(feature, false);
    }

    public static <Z extends PagenableItem & HasPriority, T extends PagenableFeature<Z>> PagerFragment<Z, T>
    newInstance(Feature feature, boolean bottom) {
        return new PagerFragmentBuilder(feature.id, feature.name)
                .searchEnabled(!bottom)
                .build();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.pager;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getBaseActivity().setupTitle(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mPagerAdapter = new PagerAdapter<>(getActivity(), getChildFragmentManager());
        viewPager.setAdapter(mPagerAdapter);
        // Tabs are built here from the still-empty adapter and are set up again once the feature's
        // pages are in place.
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setBackgroundColor(getBaseActivity().getAppColor());
        loadApplicationConfig();
    }

    @Override
    protected boolean isSearchEnabled() {
        return searchEnabled;
    }

    protected void loadApplicationConfig() {
        addOnDestroyViewSubscription(getBaseActivity().getHoustonProvider()
                .getApplicationConfig()
                .subscribe(new Action1<AppStageConfig>() {
                    @Override
                    public void call(AppStageConfig config) {
                        @SuppressWarnings("unchecked")
                        T feature = (T) config.data.getFeatureById(featureId);
                        if (feature == null) {
                            getBaseActivity().switchContent(new TimeLineFragment(), Source.FRAGMENT, true);
                        } else if (feature.getItems() == null || feature.getItems().isEmpty()) {
                            progressLayout.switchState(ProgressLayout.State.ERROR);
                            setLoading(false);
                        } else {
                            setLoading(true);
                            // Collections.sort reorders the feature's own item list in place
                            // before the adapter receives it.
                            Collections.sort(feature.getItems(), new DataUtils.PriorityComparator());
                            mPagerAdapter.setPagenableFeature(feature);
                            tabLayout.setupWithViewPager(viewPager);
                            // Only the page currently shown gets onQuerySelected with this
                            // featureId. For a NewsQueryFragment page, that call reports the id
                            // through the keen helper.
                            mPagerAdapter.getItem(viewPager.getCurrentItem())
                                    .onQuerySelected(getBaseActivity().getKeenHelper(), featureId);
                        }
                    }
                })
        );
    }

    @Override
    public String getTitle(Context context) {
        return title;
    }
}
