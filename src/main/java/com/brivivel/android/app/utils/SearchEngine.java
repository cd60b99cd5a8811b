/*
 * Builds one search result list from three stages, each taking only the current snapshot of its
 * data: checked-in events and attendees from the data facade, then each guide feature's items from
 * the application config, sorted by FEATURE_ORDER. Each group is filtered with Utils.match and
 * turned into one titled adapter, and the groups are emitted in order. search gathers them, drops
 * empty ones and merges the rest, each under an inflated header, into one MergeAdapter on the main
 * thread. Taps in any adapter reach the single listener through click.
 */
package com.brivivel.android.app.utils;

import android.support.v7.widget.RecyclerView;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.brivivel.android.app.activities.base.BaseAppActivity;
import com.brivivel.android.app.adapters.AdapterAdapter;
import com.brivivel.android.app.adapters.AttendeeAdapter;
import com.brivivel.android.app.adapters.EventCardAdapter;
import com.brivivel.android.app.adapters.guide.AboutAdapter;
import com.brivivel.android.app.adapters.guide.ExhibitorsAdapter;
import com.brivivel.android.app.adapters.guide.PlacesAdapter;
import com.brivivel.android.app.adapters.guide.SpeakersAdapter;
import com.brivivel.android.app.adapters.guide.SponsorsAdapter;
import com.brivivel.android.app.adapters.guide.schedule.PersonalScheduleAdapter;
import com.brivivel.android.app.model.features.base.Feature;
import com.brivivel.android.app.model.features.guide.MapFeature;
import com.brivivel.android.app.model.features.guide.ScheduleFeature;
import com.brivivel.android.app.model.features.guide.list.AboutFeature;
import com.brivivel.android.app.model.features.guide.list.ExhibitorsFeature;
import com.brivivel.android.app.model.features.guide.list.SpeakersFeature;
import com.brivivel.android.app.model.features.guide.list.SponsorsFeature;
import com.brivivel.android.app.model.features.items.SearchableItem;
import com.brivivel.android.app.providers.ReactiveDataFacade;
import com.brivivel.android.app.widget.controller.BookmarkController;
import com.brivivel.android.app.widget.controller.SessionReminderController;
import com.brivivel.confg1yg6x.R;
import com.commonsware.cwac.merge.MergeAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import rx.Observable;
import rx.functions.Func1;
import rx.android.schedulers.AndroidSchedulers;

/**
 * Searches the whole app: the checked-in events, the people and every guide feature's items. The
 * matches come as one list with a titled section per group; a tap on a match goes to the listener.
 */
public class SearchEngine {

    /**
     * itemType is "event" or "attendee" for those groups and the feature's name for feature items;
     * the object is the tapped item itself.
     */
    public interface OnSearchableObjectClickListener {
        void onSearchableObjectClick(String itemType, Object searchableObject);
    }

    /**
     * Order of the feature sections; other feature types follow in config order.
     */
    private static final List<String> FEATURE_ORDER = Arrays.asList(
            "feature-speakers", "feature-schedule", "feature-sponsors", "feature-exhibitors",
            "feature-maps", "feature-about");

    private final BaseAppActivity activity;
    private final ReactiveDataFacade dataFacade;
    private final BookmarkController bookmarkController;
    private final SessionReminderController sessionReminderController;
    /**
     * Optional, and may be set or replaced at any time, because click reads it when a tap happens.
     */
    private OnSearchableObjectClickListener listener;

    public SearchEngine(BaseAppActivity activity, ReactiveDataFacade dataFacade,
                        BookmarkController bookmarkController,
                        SessionReminderController sessionReminderController) {
        this.activity = activity;
        this.dataFacade = dataFacade;
        this.bookmarkController = bookmarkController;
        this.sessionReminderController = sessionReminderController;
    }

    public void setOnSearchableObjectClickListener(OnSearchableObjectClickListener listener) {
        this.listener = listener;
    }

    private void click(String itemType, Object object) {
        if (listener != null) {
            listener.onSearchableObjectClick(itemType, object);
        }
    }

    /**
     * The matches of query (already lower-cased), one section per non-empty group.
     */
    public Observable<MergeAdapter> search(String query) {
        // first() takes only the current list and completes, so results do not follow later
        // changes, and emptyIfNull turns a missing list into no items. Only events whose attendee
        // entry is checked in are searched. toList emits a list even when nothing matches, so a
        // group without matches still yields a section, which the merge step skips.
        final Observable<Pair<String, ListAdapter>> events = dataFacade.getEventTuplesListUpdates()
                .first()
                .flatMapIterable(Utils::emptyIfNull)
                .filter(tuple -> tuple.first.attendee != null && tuple.first.attendee.checkedIn)
                .filter(tuple -> Utils.match(query, tuple))
                .toList()
                .map(tuples -> {
                    final EventCardAdapter adapter = new EventCardAdapter(activity, tuples);
                    adapter.setOnItemClickListener(tuple -> click("event", tuple));
                    // EventCardAdapter is used as a ListAdapter directly, while the recycler
                    // adapters below are wrapped in AdapterAdapter first.
                    return Pair.create(activity.getString(R.string.events), (ListAdapter) adapter);
                });

        final Observable<Pair<String, ListAdapter>> people = dataFacade.getAttendeeAllUpdates()
                .first()
                .flatMapIterable(Utils::emptyIfNull)
                .filter(attendee -> Utils.match(query, attendee))
                .toList()
                .map(attendees -> {
                    // Attendee rows get the bookmark controller, and the recycler adapter is
                    // wrapped so the MergeAdapter can hold it.
                    final AttendeeAdapter adapter = new AttendeeAdapter(activity, bookmarkController, attendees);
                    adapter.setOnItemClickListener(attendee -> click("attendee", attendee));
                    return Pair.create(activity.getString(R.string.people),
                            (ListAdapter) new AdapterAdapter<>(activity, adapter));
                });

        // Feature sections come from the config's feature list, copied before sorting so the
        // config itself is not reordered. concatMap then builds the sections one feature at a
        // time, keeping the sorted order.
        final Observable<Pair<String, ListAdapter>> features = activity.getHoustonProvider()
                .getApplicationConfig()
                .first()
                .flatMapIterable(config -> {
                    final List<Feature> list = new ArrayList<>(Utils.emptyIfNull(config.data.features));
                    Collections.sort(list, Utils.compareBy(feature -> {
                        // Types absent from FEATURE_ORDER get MAX_VALUE, and Collections.sort is
                        // stable, so they follow the known types in config order; about, custom,
                        // speakers sorts as speakers, about, custom.
                        final int index = FEATURE_ORDER.indexOf(feature.type);
                        return index == -1 ? Integer.MAX_VALUE : index;
                    }));
                    return list;
                })
                .concatMap(feature -> featureSection(feature, query));

        // concat subscribes to the groups one after another, so sections come in the order events,
        // people, features, and toList waits for all of them. observeOn moves the merge to the
        // main thread because it inflates views.
        return Observable.concat(events, people, features)
                .toList()
                .observeOn(AndroidSchedulers.mainThread())
                .map(sections -> {
                    final MergeAdapter merged = new MergeAdapter();
                    final LayoutInflater inflater = LayoutInflater.from(activity);
                    for (Pair<String, ListAdapter> section : sections) {
                        // Groups with no matches get neither a header nor an adapter.
                        if (section.second.isEmpty()) {
                            continue;
                        }
                        // Inflated without a parent, the header has no layout params, so
                        // AbsListView params are set for the list that shows it.
                        final View header = inflater.inflate(R.layout.adapter_item_category_header, null, false);
                        header.setLayoutParams(new AbsListView.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                        ((TextView) header.findViewById(R.id.text_view)).setText(section.first);
                        // Header first, then adapter, so each title sits just above its matches.
                        merged.addView(header);
                        merged.addAdapter(section.second);
                    }
                    return merged;
                });
    }

    private Observable<Pair<String, ListAdapter>> featureSection(Feature feature, String query) {
        // The feature's name serves both as the section title and as the itemType passed to the
        // listener.
        final String type = feature.name;
        if (feature instanceof SpeakersFeature) {
            return section(feature, ((SpeakersFeature) feature).getItems(), query, items -> {
                final SpeakersAdapter adapter = new SpeakersAdapter(activity, bookmarkController, items);
                adapter.setOnItemClickListener(item -> click(type, item));
                return adapter;
            });
        } else if (feature instanceof SponsorsFeature) {
            return section(feature, ((SponsorsFeature) feature).getItems(), query, items -> {
                final SponsorsAdapter adapter = new SponsorsAdapter(activity, bookmarkController, items);
                adapter.setOnItemClickListener(item -> click(type, item));
                return adapter;
            });
        } else if (feature instanceof ExhibitorsFeature) {
            return section(feature, ((ExhibitorsFeature) feature).getItems(), query, items -> {
                final ExhibitorsAdapter adapter = new ExhibitorsAdapter(activity, bookmarkController, items);
                adapter.setOnItemClickListener(item -> click(type, item));
                return adapter;
            });
        } else if (feature instanceof MapFeature) {
            return section(feature, ((MapFeature) feature).getItems(), query, items -> {
                final PlacesAdapter adapter = new PlacesAdapter(activity, bookmarkController, items);
                adapter.setOnItemClickListener(item -> click(type, item));
                return adapter;
            });
        } else if (feature instanceof ScheduleFeature) {
            // For schedules only bookmarkable items are searched, and the adapter's own headers
            // are switched off because the section header already titles the group.
            return section(feature, ((ScheduleFeature) feature).getBookmarkableItems(), query, items -> {
                final PersonalScheduleAdapter adapter = new PersonalScheduleAdapter(activity, sessionReminderController);
                adapter.setShowHeaders(false);
                // The listener gets the session; the position is ignored.
                adapter.setSessionClickListener((session, position) -> click(type, session));
                adapter.setItems(items);
                return adapter;
            });
        } else if (feature instanceof AboutFeature) {
            return section(feature, ((AboutFeature) feature).getItems(), query, items -> {
                final AboutAdapter adapter = new AboutAdapter();
                adapter.setOnItemClickListener(item -> click(type, item));
                adapter.setItems(items);
                return adapter;
            });
        }
        // Any other feature type contributes no section.
        return Observable.empty();
    }

    /**
     * Shared per-feature step: filters the items by the query, builds the adapter from the matches
     * through adapterSupplier, and wraps it in AdapterAdapter as a ListAdapter titled with the
     * feature name. A null item list gives an empty section.
     */
    private <I extends SearchableItem> Observable<Pair<String, ListAdapter>> section(
            Feature feature, List<I> items, String query, Func1<List<I>, RecyclerView.Adapter> adapterSupplier) {
        return Observable.from(Utils.emptyIfNull(items))
                .filter(item -> Utils.match(query, item))
                .toList()
                .map(matches -> Pair.create(feature.name,
                        (ListAdapter) new AdapterAdapter<>(activity, adapterSupplier.call(matches))));
    }
}
