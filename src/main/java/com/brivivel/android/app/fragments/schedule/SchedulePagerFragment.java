/*
 * Shows one schedule feature as day tabs over a pager. When the view is created it installs an
 * adapter with no days and a progress state, then waits for the application config. On each config
 * it looks up the feature, fills the adapter with its days, wires the tabs to the pager and shows
 * the content, or shows the error state if the feature is missing or has no days. The selected tab
 * is saved in mDay when the view is destroyed and restored on the next fill. A menu item switches
 * to my schedule for the same feature.
 */
package com.brivivel.android.app.fragments.schedule;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import com.brivivel.android.app.fragments.base.BaseAppFragment;
import com.brivivel.android.app.model.features.guide.ScheduleFeature;
import com.brivivel.android.app.model.features.items.Day;
import com.brivivel.android.app.widget.ProgressLayout;
import com.brivivel.confg1yg6x.R;
import com.hannesdorfmann.fragmentargs.annotation.Arg;
import com.hannesdorfmann.fragmentargs.annotation.FragmentWithArgs;

import org.threeten.bp.format.DateTimeFormatter;

import java.util.Collections;
import java.util.List;

/**
 * The schedule feature featureId: one tab with a {@link DayFragment} per day, and a menu item that
 * opens my schedule.
 */
@FragmentWithArgs
public class SchedulePagerFragment extends BaseAppFragment {

    /**
     * Tab labels: short weekday name, day of month without padding, and short month name.
     */
    private static final DateTimeFormatter TAB_FORMAT = DateTimeFormatter.ofPattern("EEE, d MMM");

    ViewPager viewPager;
    ProgressLayout progressLayout;
    TabLayout tabLayout;

    @Arg
    String featureId;
    @Arg
    String title;

    /**
     * Rebuilt in every onViewCreated on the child fragment manager, so the day pages are nested
     * fragments of this one.
     */
    private DaysPagerAdapter mPagerAdapter;
    /** The day shown when the view went (Back rebuilds it before the days come again). */
    private int mDay;

    @Override
    protected int getLayoutResId() {
        return R.layout.pager;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The new adapter has a count of 0, so the pager stays empty until the config supplies
        // days.
        mPagerAdapter = new DaysPagerAdapter(getChildFragmentManager(), featureId);
        viewPager.setAdapter(mPagerAdapter);
        tabLayout.setBackgroundColor(getBaseActivity().getAppColor());
        progressLayout.switchState(ProgressLayout.State.PROGRESS);

        addOnDestroyViewSubscription(getBaseActivity().getHoustonProvider().getApplicationConfig()
                .subscribe(config -> {
                    // The cast assumes that the feature with this id is a ScheduleFeature; a null
                    // lookup result goes to the error state.
                    final ScheduleFeature feature = (ScheduleFeature) config.data.getFeatureById(featureId);
                    if (feature == null || feature.days.isEmpty()) {
                        progressLayout.switchState(ProgressLayout.State.ERROR);
                        return;
                    }
                    mPagerAdapter.setDays(feature.days);
                    // The tabs are wired after setDays, so they take their titles from the filled
                    // adapter.
                    tabLayout.setupWithViewPager(viewPager);
                    // 0 is both the default and the first tab, so no jump is needed then;
                    // resetting to 0 keeps later config emissions from pulling the user back to
                    // the saved day.
                    if (mDay > 0) {
                        viewPager.setCurrentItem(mDay, false);
                        mDay = 0;
                    }
                    progressLayout.switchState(ProgressLayout.State.CONTENT);
                }));
    }

    @Override
    public void onDestroyView() {
        // Read before super so the pager is still there; the value is applied once the rebuilt
        // view gets its days again.
        mDay = viewPager.getCurrentItem();
        super.onDestroyView();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.schedule_pager, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_my_schedule) {
            // Returning true marks the item as handled; other items go to the base class.
            getBaseActivity().switchContent(MyScheduleFragment.newInstance(featureId));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public String getTitle(Context context) {
        return title;
    }

    /**
     * Builds a fresh DayFragment for each position; as a state pager adapter it may drop pages
     * that are off screen and ask getItem for them again.
     */
    static class DaysPagerAdapter extends FragmentStatePagerAdapter {
        private final String featureId;
        private List<Day> days = Collections.emptyList();

        DaysPagerAdapter(FragmentManager fm, String featureId) {
            super(fm);
            this.featureId = featureId;
        }

        void setDays(List<Day> days) {
            this.days = days;
            // Tells the pager to read getCount and the pages again, now that the list is no longer
            // empty.
            notifyDataSetChanged();
        }

        @Override
        public Fragment getItem(int position) {
            // Each page receives the day id, the feature id and its own position.
            return new DayFragmentBuilder(days.get(position).id, featureId, position).build();
        }

        @Override
        public int getCount() {
            return days.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            final Day day = days.get(position);
            // A day without a date is labelled by its 1-based position, for example position 0
            // gives "1".
            return day.date == null ? String.valueOf(position + 1) : day.date.format(TAB_FORMAT);
        }
    }
}
