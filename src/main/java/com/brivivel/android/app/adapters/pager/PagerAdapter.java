/*
 * FragmentStatePagerAdapter whose pages come from the items of the feature passed to
 * setPagenableFeature. getCount and getPageTitle read that list, and getItem builds a fresh
 * fragment for each page. The fragment class follows the feature's class: Twitter features get
 * TwitterQueryFragment, exhibit maps get ExhibitMapQueryFragment, and any other feature gets
 * NewsQueryFragment.
 */
package com.brivivel.android.app.adapters.pager;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.brivivel.android.app.fragments.base.BaseQueryFragment;
import com.brivivel.android.app.fragments.guide.ExhibitMapQueryFragment;
import com.brivivel.android.app.fragments.guide.NewsQueryFragment;
import com.brivivel.android.app.fragments.guide.TwitterQueryFragment;
import com.brivivel.android.app.model.features.base.Feature;
import com.brivivel.android.app.model.features.base.PagenableFeature;
import com.brivivel.android.app.model.features.guide.page.ExhibitMapFeature;
import com.brivivel.android.app.model.features.guide.page.TwitterFeature;
import com.brivivel.android.app.model.features.items.PagenableItem;

/**
 * One page per item of a paged feature: a news feed, a Twitter query or an exhibit map, each told
 * its item through the BaseQueryFragment arguments.
 */
public class PagerAdapter<Z extends PagenableItem> extends FragmentStatePagerAdapter {

    private PagenableFeature<Z> feature;

    /**
     * The context is not kept.
     */
    public PagerAdapter(Context context, FragmentManager fm) {
        super(fm);
    }

    public void setPagenableFeature(PagenableFeature<Z> feature) {
        this.feature = feature;
        // Until a feature is set, getCount is 0, so getItem and getPageTitle, which read the
        // feature without a null check, are not reached.
        notifyDataSetChanged();
    }

    @Override
    public BaseQueryFragment getItem(int position) {
        final Z item = feature.getItems().get(position);
        final BaseQueryFragment fragment;
        // Any feature that is neither a TwitterFeature nor an ExhibitMapFeature gets the news
        // fragment.
        if (feature instanceof TwitterFeature) {
            fragment = new TwitterQueryFragment();
        } else if (feature instanceof ExhibitMapFeature) {
            fragment = new ExhibitMapQueryFragment();
        } else {
            fragment = new NewsQueryFragment();
        }
        final Bundle args = new Bundle();
        // The feature must also be a Feature; otherwise this cast throws ClassCastException.
        args.putString(BaseQueryFragment.PARAM_FEATURE_ID, ((Feature) feature).id);
        args.putString(BaseQueryFragment.PARAM_FEATURE_NAME, ((Feature) feature).name);
        args.putString(BaseQueryFragment.PARAM_ARG, item.getArg());
        args.putString(BaseQueryFragment.PARAM_ICON, item.getIcon());
        args.putString(BaseQueryFragment.PARAM_TYPE, item.getType());
        args.putString(BaseQueryFragment.PARAM_ID, item.getId());
        // The values travel as arguments so the fragment gets them back when
        // FragmentStatePagerAdapter recreates it from saved state.
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getCount() {
        return feature == null ? 0 : feature.getItems().size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return feature.getItems().get(position).getTitle();
    }
}
