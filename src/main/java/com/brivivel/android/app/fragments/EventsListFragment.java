/*
 * Subscribes to the facade's stream of event card lists and filters each list through
 * visibleEvents before it reaches the main thread. Each list that arrives replaces the adapter
 * with a new one, which opens the event card on a tap. A pull to refresh only asks the facade to
 * update; fresh data comes back through the same stream, not through the refresh call. The
 * progress state covers the screen until the first list or an error arrives.
 */
package com.brivivel.android.app.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;

import com.brivivel.android.app.adapters.EventCardAdapter;
import com.brivivel.android.app.dagger.components.AppStageComponent;
import com.brivivel.android.app.fragments.base.BaseAppFragment;
import com.brivivel.android.app.providers.ReactiveDataFacade;
import com.brivivel.android.app.utils.ActivityUtils;
import com.brivivel.android.app.utils.AppStageInjectable;
import com.brivivel.android.app.utils.Utils;
import com.brivivel.android.app.utils.rx.RxUtils;
import com.brivivel.android.app.widget.ProgressLayout;
import com.brivivel.confg1yg6x.R;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import rx.android.schedulers.AndroidSchedulers;

/**
 * The events of a multi-event app; a hidden event shows only once I attend it. A tap opens the
 * event's card, a pull refreshes the list.
 */
public class EventsListFragment extends BaseAppFragment implements AppStageInjectable {

    /**
     * Serves both the update request and the stream of lists.
     */
    @Inject ReactiveDataFacade dataFacade;

    ListView listView;
    SwipeRefreshLayout swipeLayout;
    ProgressLayout progressLayout;

    public static EventsListFragment newInstance() {
        return new EventsListFragment();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_events_list;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        listView = (ListView) view.findViewById(R.id.list);
        // Shown by the ListView whenever the adapter has no rows, for example when every event is
        // hidden and not attended.
        listView.setEmptyView(view.findViewById(R.id.empty_text));
        swipeLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_layout);
        progressLayout = (ProgressLayout) view.findViewById(R.id.progress_layout);
        progressLayout.switchState(ProgressLayout.State.PROGRESS);

        // The refresh's own emissions are dropped with RxUtils.nop(); finallyDo runs on the main
        // thread after the refresh completes or fails, so the spinner stops in both cases.
        swipeLayout.setOnRefreshListener(() -> addOnDestroyViewSubscription(dataFacade.updateEventTuplesList()
                .observeOn(AndroidSchedulers.mainThread())
                .finallyDo(() -> swipeLayout.setRefreshing(false))
                .subscribe(RxUtils.nop())));

        // The map runs before observeOn, so the filtering is done on the thread that emits, not on
        // the main thread.
        addOnDestroyViewSubscription(dataFacade.getEventTuplesListUpdates()
                .map(EventsListFragment::visibleEvents)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(tuples -> {
                    progressLayout.switchState(ProgressLayout.State.CONTENT);
                    // A fresh adapter, with its click listener, is built for every emission rather
                    // than the old one being updated.
                    EventCardAdapter adapter = new EventCardAdapter(getActivity(), tuples);
                    adapter.setOnItemClickListener(this::openCard);
                    listView.setAdapter(adapter);
                }, throwable -> {
                    // After onError this subscription gets no further lists, so the screen keeps
                    // whatever it showed before the error.
                    progressLayout.switchState(ProgressLayout.State.CONTENT);
                    Utils.userError(getActivity(), throwable, getString(R.string.events_can_not_be_loaded), "events list error");
                }));
    }

    /**
     * Keeps the order of the input and keeps a tuple when its first part is attended or its second
     * part's visibility is anything but exactly "hidden", null included. For example, [attended
     * and hidden, unattended and hidden, unattended and "public"] gives the first and third
     * tuples.
     */
    static List<ReactiveDataFacade.EventCardTuple> visibleEvents(List<ReactiveDataFacade.EventCardTuple> tuples) {
        List<ReactiveDataFacade.EventCardTuple> visible = new ArrayList<>();
        for (ReactiveDataFacade.EventCardTuple tuple : Utils.emptyIfNull(tuples)) {
            if (tuple.first.attended || !"hidden".equals(tuple.second.visibility)) {
                visible.add(tuple);
            }
        }
        return visible;
    }

    /** In a screen of its own: "go to event" goes back twice from the card, then opens the event. */
    private void openCard(ReactiveDataFacade.EventCardTuple tuple) {
        // The details intent carries the host activity's eventId and a card fragment built from
        // the event id in the tuple's first part.
        startActivity(ActivityUtils.detailsActivityIntent(getBaseActivity().eventId, getBaseActivity(), EventCardFragment.newInstance(tuple.first.id)));
    }

    @Override
    public String getTitle(Context context) {
        return context.getString(R.string.events);
    }

    @Override
    public void injectMembers(AppStageComponent appStageComponent) {
        // Fills dataFacade, which onViewCreated uses at once.
        appStageComponent.inject(this);
    }
}
