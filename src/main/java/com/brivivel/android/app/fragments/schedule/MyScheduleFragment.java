/*
 * Lists the sessions of one schedule feature that the user has saved to the briefcase, ordered by
 * session time, and opens a session's detail screen on tap. onViewCreated joins two streams, the
 * set of saved item ids and the app config, and on every emission of either it re-filters all of
 * the feature's days down to the saved sessions. Results are delivered on the main thread, where
 * the list or the empty view is shown and the adapter is refilled. The adapter and its click
 * listener are created once in onCreate and reused by each new view.
 */
package com.brivivel.android.app.fragments.schedule;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.brivivel.android.app.adapters.guide.schedule.PersonalScheduleAdapter;
import com.brivivel.android.app.dagger.components.AppStageComponent;
import com.brivivel.android.app.fragments.base.BaseAppFragment;
import com.brivivel.android.app.model.briefcase.ScheduleBriefcase;
import com.brivivel.android.app.model.features.guide.ScheduleFeature;
import com.brivivel.android.app.model.features.items.Session;
import com.brivivel.android.app.utils.AppStageInjectable;
import com.brivivel.android.app.utils.Utils;
import com.brivivel.android.app.utils.rx.OperatorToObservableSet;
import com.brivivel.android.app.widget.controller.SessionReminderController;
import com.brivivel.android.app.widget.decorators.BottomItemDividerDecoration;
import com.brivivel.confg1yg6x.R;
import com.hannesdorfmann.fragmentargs.annotation.Arg;
import com.hannesdorfmann.fragmentargs.annotation.FragmentWithArgs;

import java.util.Collections;
import java.util.List;
import java.util.Set;

import javax.inject.Inject;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.internal.util.UtilityFunctions;
import rx.schedulers.Schedulers;

@FragmentWithArgs
public class MyScheduleFragment extends BaseAppFragment implements AppStageInjectable {

    RecyclerView recyclerView;
    View emptyView;

    @Arg
    String featureId;

    @Inject SessionReminderController sessionReminderController;

    /**
     * Sets featureId through the generated argument builder, so the id survives fragment
     * recreation.
     */
    public static MyScheduleFragment newInstance(String fid) {
        return new MyScheduleFragmentBuilder(fid).build();
    }

    private PersonalScheduleAdapter adapter;

    /**
     * Android recreates fragments through a public no-argument constructor; arguments come back
     * from the builder's bundle.
     */
    public MyScheduleFragment() { }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_my_schedule;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        adapter = new PersonalScheduleAdapter(getActivity(), sessionReminderController);
        adapter.setSessionClickListener((s, i) -> getBaseActivity().switchContent(new SessionFragmentBuilder(s.id)
                .initialSession(s)
                .build()));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Refreshes reminder state before the adapter binds any rows.
        sessionReminderController.updateSessions();

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        final Drawable drawable = getResources().getDrawable(R.drawable.divider_light);
        recyclerView.addItemDecoration(new BottomItemDividerDecoration(drawable));
        recyclerView.setAdapter(adapter);

        // The pipeline below keeps briefcase entries that are ScheduleBriefcase and not hidden,
        // collects their item ids into a set, then pairs the latest set with the latest config;
        // each pair walks every day's sessions and keeps those whose id is in the set, yielding
        // one list. Example: saved ids {a, c} and one day with sessions a, b, c gives [a, c]. Null
        // days count as no days, and nothing is emitted until both sources have emitted once.
        final String fid = this.featureId;

        //get IDs stored in briefcase
        Observable<Set<String>> sessions = getBaseActivity().getBriefcaseHelper()
                .getBriefcaseObservable()
                .flatMap(briefcases ->
                        Observable.from(briefcases)
                                .ofType(ScheduleBriefcase.class)
                                .filter(sb -> !sb.isBriefcaseHidden())
                                .map(sb -> sb.getItemId())
                                .lift(OperatorToObservableSet.instance())
                );

        //sessions present in config whose IDs are stored in briefcase
        Observable<List<Session>> configSessions = Observable.combineLatest(sessions,
                getBaseActivity()
                        .getHoustonProvider()
                        .getApplicationConfig()
                        .observeOn(Schedulers.computation()),
                (ids, config) -> Observable.from(Utils.emptyIfNull(((ScheduleFeature) config.data.getFeatureById(fid)).days))
                        .flatMapIterable(day -> day.sessions)
                        .filter(s -> ids.contains(s.id))
                        .toList()
        ).flatMap(UtilityFunctions.identity());

        // The filtering may run off the main thread because the config is observed on the
        // computation scheduler, so results are moved back before touching views; the subscription
        // ends when the view is destroyed.
        addOnDestroyViewSubscription(configSessions
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(filteredSessions -> {
                    if (filteredSessions.isEmpty()) {
                        recyclerView.setVisibility(View.GONE);
                        emptyView.setVisibility(View.VISIBLE);
                        // Clears rows left from an earlier emission when every saved session has
                        // been removed.
                        adapter.setItems(Collections.emptyList());
                    } else {
                        recyclerView.setVisibility(View.VISIBLE);
                        emptyView.setVisibility(View.GONE);
                        // Sorting in place only changes the list built for this emission, not the
                        // config's own session lists.
                        Collections.sort(filteredSessions, ScheduleFeature.SESSION_TIME_SORT_COMPARATOR);
                        adapter.setItems(filteredSessions);
                    }
                }));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on each resume so the toolbar shows this icon whenever the fragment returns to the
        // foreground.
        getBaseActivity().getToolbar().setNavigationIcon(R.drawable.abc_ic_clear_mtrl_alpha);
    }

    @Override
    public String getTitle(Context context) {
        return context.getString(R.string.my_schedule);
    }

    @Override
    public void injectMembers(AppStageComponent component) {
        // Fills the injected reminder controller, which onCreate needs to build the adapter.
        component.inject(this);
    }
}
