package com.brivivel.android.app.fragments.guide;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

/**
 * The header pages of a details screen: the info page, and the contacts page when there is one.
 */
public class BaseDetailsFragment$DetailsPagerAdapter extends PagerAdapter {

    private final View infoPage;
    private final View contactsPage;
    private boolean hasSecondPage;

    public BaseDetailsFragment$DetailsPagerAdapter(View infoPage, View contactsPage) {
        this.infoPage = infoPage;
        this.contactsPage = contactsPage;
    }

    public void setHasSecondPage(boolean hasSecondPage) {
        if (this.hasSecondPage != hasSecondPage) {
            this.hasSecondPage = hasSecondPage;
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return hasSecondPage ? 2 : 1;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        final View page = position == 0 ? infoPage : contactsPage;
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getItemPosition(Object object) {
        return object == infoPage || (hasSecondPage && object == contactsPage) ? POSITION_UNCHANGED : POSITION_NONE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
