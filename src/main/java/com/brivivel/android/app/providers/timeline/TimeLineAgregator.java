/*
 * Builds the timeline list by combining the latest cached timeline items with the latest ads. join
 * drops hidden items and polls that are drafts or have no entry, fills in locally remembered poll
 * votes, records the last item's id as oldestId, then inserts visible ads at their positions.
 * updateItems checks oldestId to choose between refreshing a range and loading the next older
 * page.
 */
package com.brivivel.android.app.providers.timeline;

import com.brivivel.android.app.adapters.timeline.TimeLineAdapter;
import com.brivivel.android.app.dagger.AppStageScope;
import com.brivivel.android.app.model.ads.Advertisement;
import com.brivivel.android.app.model.timeline.AbstractTimeLineContentItem;
import com.brivivel.android.app.model.timeline.TimeLineItem;
import com.brivivel.android.app.model.timeline.UserTimelineContent;
import com.brivivel.android.app.model.timeline.quickpoll.QuickPollTimeLineItem;
import com.brivivel.android.app.providers.ReactiveDataFacade;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

import rx.Observable;

/**
 * Joins the cached timeline pages and the sponsor ads into the list the timeline shows, newest
 * first, and asks for newer, older or refreshed pages.
 */
@AppStageScope
public class TimeLineAgregator {

    /**
     * Older pages ask for PAGE_SIZE + 1 items, with the oldest loaded id as the first bound.
     */
    private static final int PAGE_SIZE = 20;

    private final ReactiveDataFacade dataFacade;
    /**
     * Defaults to an empty store until setCustomStore replaces it; join reads its pollVotes map on
     * every emission.
     */
    private TimeLineAdapter.CustomStore customStore = new TimeLineAdapter.CustomStore();
    /**
     * Written by join on the combineLatest thread and read by updateItems on the caller's thread,
     * hence volatile.
     */
    private volatile String oldestId;

    @Inject
    public TimeLineAgregator(ReactiveDataFacade dataFacade) {
        this.dataFacade = dataFacade;
    }

    public void setCustomStore(TimeLineAdapter.CustomStore customStore) {
        this.customStore = customStore;
    }

    public Observable<List<TimeLineItem>> agregate() {
        // combineLatest emits only after both sources have emitted; startWith gives the ads an
        // empty list first, so the timeline is not held back waiting for ads.
        return Observable.combineLatest(
                dataFacade.getTimelineUpdates(),
                dataFacade.getAdsAllUpdates().startWith(Collections.<Advertisement>emptyList()),
                this::join);
    }

    public Observable<?> loadNewer(String lastId) {
        // Ads are refreshed at the same time, but only the timeline update is returned to the
        // caller.
        dataFacade.updateAdsAll();
        return dataFacade.updateTimeline(null, lastId, 0);
    }

    /**
     * Refreshes the items between the two ids; when the range reaches the oldest item loaded, the
     * next older page is loaded instead.
     */
    public void updateItems(String firstId, String lastId) {
        // For example, with items a to t loaded, oldestId is t; updateItems(m, t) then asks for 21
        // items bounded by t instead of refreshing m to t.
        if (lastId != null && lastId.equals(oldestId)) {
            dataFacade.updateTimeline(lastId, null, PAGE_SIZE + 1);
        } else {
            dataFacade.updateTimeline(firstId, lastId, 0);
        }
    }

    private List<TimeLineItem> join(List<AbstractTimeLineContentItem> items, List<Advertisement> ads) {
        List<TimeLineItem> result = new ArrayList<>();
        if (items != null) {
            for (AbstractTimeLineContentItem item : items) {
                // Items whose hidden status is true are dropped before any other check.
                if (item.hidden != null && item.hidden.status) continue;
                if (item instanceof QuickPollTimeLineItem) {
                    QuickPollTimeLineItem poll = (QuickPollTimeLineItem) item;
                    // A poll without an entry or still in draft status is never shown.
                    if (poll.entry == null || "draft".equals(poll.entry.status)) continue;
                    Integer vote = customStore.pollVotes.get(poll.entry.id);
                    // A local vote fills in only while the server still reports 0 (not voted); the
                    // item itself is changed, not a copy.
                    if (vote != null && poll.entry.voted == 0) {
                        poll.entry.voted = vote;
                    }
                }
                result.add(item);
            }
            // oldestId comes from the unfiltered list, so it can be the id of a hidden item; an
            // empty list sets it to null, and updateItems then never takes the older-page branch.
            oldestId = items.isEmpty() ? null : items.get(items.size() - 1).id;
        }
        // Ads are inserted only when at least one item is visible, so an empty timeline shows no
        // ads.
        if (ads != null && !result.isEmpty()) {
            List<Advertisement> sorted = new ArrayList<>();
            for (Advertisement ad : ads) {
                if (ad.hidden == null || !ad.hidden.status) sorted.add(ad);
            }
            // Sorting by position means each ad lands at its own index in the final list: with ads
            // at 2 and 5 over 10 items, the first goes to index 2 and the second to index 5 of the
            // 11-item list. Positions are clamped to 0..size, so a position past the end appends
            // the ad.
            Collections.sort(sorted, (a1, a2) -> a1.position - a2.position);
            for (Advertisement ad : sorted) {
                result.add(Math.max(0, Math.min(ad.position, result.size())), ad);
            }
        }
        return result;
    }

    /**
     * Drops items hidden by their owner or listed in {@code hidden}; my own hidden items stay.
     */
    public static <T> List<T> filterHidden(List<T> items, String myAttendeeId, Map<?, ?> hidden) {
        List<T> result = new ArrayList<>();
        if (items == null) return result;
        for (T item : items) {
            // Only TimeLineItems are looked up in hidden, by id; the map's values are not used.
            if (item instanceof TimeLineItem && hidden.containsKey(((TimeLineItem) item).getId())) continue;
            if (item instanceof AbstractTimeLineContentItem) {
                AbstractTimeLineContentItem content = (AbstractTimeLineContentItem) item;
                // ownerId is set only for UserTimelineContent that has an owner; a poll has none,
                // so a poll with hidden status true is always dropped.
                String ownerId = item instanceof UserTimelineContent && ((UserTimelineContent) item).owner != null
                        ? ((UserTimelineContent) item).owner.id : null;
                // For example, a post with hidden status true owned by attendee A stays when
                // myAttendeeId is A, and is dropped for anyone else or when no attendee id is
                // known.
                if (content.hidden != null && content.hidden.status
                        && (myAttendeeId == null || !myAttendeeId.equals(ownerId))) continue;
            }
            result.add(item);
        }
        return result;
    }
}
