package com.brivivel.android.app.fragments.profiles;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;

import com.brivivel.android.app.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Header pages of the profile screen: the information page, then the tags page and the contacts
 * page when the attendee has something to show on them.
 */
public class AttendeeProfileFragment$HeaderPagerAdapter extends FragmentPagerAdapter {

    private static final int PAGE_INFO = 0;
    private static final int PAGE_TAGS = 1;
    private static final int PAGE_CONTACTS = 2;

    private final List<Integer> pages = new ArrayList<>();
    private final FragmentManager fragmentManager;

    public AttendeeProfileFragment$HeaderPagerAdapter(FragmentManager fm) {
        super(fm);
        fragmentManager = fm;
        pages.add(PAGE_INFO);
    }

    /**
     * Drops the page fragments with the view: the pager sits in the list's header, which a new view
     * lays out only after the fragment manager would put kept pages back into it.
     */
    public void removePages() {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        for (Fragment page : Utils.emptyIfNull(fragmentManager.getFragments())) {
            if (page != null) {
                transaction.remove(page);
            }
        }
        transaction.commitAllowingStateLoss();
        fragmentManager.executePendingTransactions();
    }

    public void setSecondaryPagesVisible(boolean tagsPage, boolean contactsPage) {
        pages.clear();
        pages.add(PAGE_INFO);
        if (tagsPage) {
            pages.add(PAGE_TAGS);
        }
        if (contactsPage) {
            pages.add(PAGE_CONTACTS);
        }
        notifyDataSetChanged();
    }

    @Override
    public Fragment getItem(int position) {
        switch (pages.get(position)) {
            case PAGE_TAGS:
                return new ProfileTagsFragment();
            case PAGE_CONTACTS:
                return new ProfileContactsFragment();
            default:
                return new ProfileInformationFragment();
        }
    }

    @Override
    public long getItemId(int position) {
        // Keyed by page kind, so a page keeps its fragment when the pages before it change.
        return pages.get(position);
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public int getCount() {
        return pages.size();
    }
}
