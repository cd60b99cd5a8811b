/*
 * Shows one day's sessions from a schedule feature in a scrolling list and opens a session's
 * detail screen when a row is tapped. The adapter is built once in onCreate and reused by each new
 * view; onViewCreated attaches it, subscribes to the app config and swaps between the list and a
 * placeholder. Scroll directions are pushed into a subject that containers read through
 * getScrollObservable; the subject is completed and replaced whenever the view is destroyed.
 * onResume refreshes reminder state and redraws the rows.
 */
package com.brivivel.android.app.fragments.schedule;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import com.brivivel.android.app.adapters.guide.schedule.SessionsRecyclerAdapter;
import com.brivivel.android.app.dagger.components.AppStageComponent;
import com.brivivel.android.app.fragments.base.BaseAppFragment;
import com.brivivel.android.app.keen.KeenHelper;
import com.brivivel.android.app.model.features.guide.ScheduleFeature;
import com.brivivel.android.app.utils.AppStageInjectable;
import com.brivivel.android.app.utils.ScrollableContainer;
import com.brivivel.android.app.utils.Utils;
import com.brivivel.android.app.widget.controller.SessionReminderController;
import com.brivivel.android.app.widget.decorators.TwoWayDividerDecoration;
import com.brivivel.confg1yg6x.R;
import com.github.ksoichiro.android.observablescrollview.ObservableRecyclerView;
import com.github.ksoichiro.android.observablescrollview.Scrollable;
import com.hannesdorfmann.fragmentargs.annotation.Arg;
import com.hannesdorfmann.fragmentargs.annotation.FragmentWithArgs;

import javax.inject.Inject;

import rx.Observable;
import rx.subjects.PublishSubject;

@FragmentWithArgs
public class DayFragment extends BaseAppFragment implements AppStageInjectable, ScrollableContainer {

    ObservableRecyclerView recyclerView;
    View noContentView;

    @Inject SessionReminderController sessionReminderController;
    @Inject KeenHelper keenHelper;

    @Arg
    String featureId;
    @Arg
    String dayId;
    @Arg
    int position;

    private SessionsRecyclerAdapter mSessionsAdapter;

    private PublishSubject<Direction> scrollSubject = PublishSubject.create();

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_day;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Made per fragment, not per view, so the same adapter and click listener are reused if
        // the view is rebuilt; it needs the injected reminder controller already set.
        mSessionsAdapter = new SessionsRecyclerAdapter(getActivity(), sessionReminderController);
        mSessionsAdapter.setSessionClickListener((s, i) -> {
            // Reports the tapped session's type and id, with the feature id, before switching to
            // the session screen.
            keenHelper.reportObjectDetails(featureId, s.type, s.id, featureId, "feature");
            getBaseActivity().switchContent(new SessionFragmentBuilder(s.id)
                .initialSession(s)
                .build());
        });
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Copied into locals so the config lambdas capture plain values rather than the fragment.
        final String fid = this.featureId;
        final String did = this.dayId;
        final LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(llm);
        recyclerView.setAdapter(mSessionsAdapter);

        recyclerView.addItemDecoration(new TwoWayDividerDecoration(
                getResources().getDrawable(R.drawable.divider_guide_section_header),
                getResources().getDrawable(R.drawable.divider_session_list),
                1
        ));

        // Each config emission yields the sessions of the day whose id equals dayId; if no day
        // matches, nothing reaches the subscriber and the views keep their layout visibility. The
        // cast throws if the feature is not a ScheduleFeature.
        addOnDestroyViewSubscription(getBaseActivity().getHoustonProvider().getApplicationConfig()
                .flatMapIterable(config -> ((ScheduleFeature) config.data.getFeatureById(fid)).days)
                .filter(day -> day.id.equals(did))
                .map(day -> day.sessions)
                .subscribe(sessions -> {
                    // A null or empty session list shows the placeholder instead of the list.
                    if (sessions == null || sessions.isEmpty()) {
                        noContentView.setVisibility(View.VISIBLE);
                        recyclerView.setVisibility(View.GONE);
                    } else {
                        noContentView.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.VISIBLE);
                    }
                    mSessionsAdapter.setItems(sessions);
                }));

        // The method reference binds the subject that exists now, so a later view feeds the
        // replacement subject created in onDestroyView.
        Utils.bindScrollListener(scrollSubject::onNext, recyclerView);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Completing ends the stream for observers of the old view; they must call
        // getScrollObservable again to receive the new subject's events.
        scrollSubject.onCompleted();
        // The next view's scrolling goes to a fresh subject, which getScrollObservable then gives.
        scrollSubject = PublishSubject.create();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reminder state may have changed while the fragment was hidden, so it is refreshed before
        // all rows are redrawn.
        sessionReminderController.updateSessions();
        mSessionsAdapter.notifyDataSetChanged();
    }

    @Override
    public Observable<Direction> getScrollObservable() {
        // Exposed read-only so callers cannot push events; only the view's scroll listener feeds
        // the subject.
        return scrollSubject.asObservable();
    }

    @Override
    public Scrollable getScrollable() {
        // Null before the view is bound and after it is unbound.
        return recyclerView;
    }

    @Override
    public void injectMembers(AppStageComponent component) {
        component.inject(this);
    }
}
