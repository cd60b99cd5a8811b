/*
 * Registers keyed data sources with a ReactivePersistanceEngine in the constructor and exposes
 * paired methods that read a key's updates or trigger its refresh. Each addItem call supplies a
 * loader, which often merges stored values with fresh server data, and a Jackson JavaType
 * describing the stored value. Reads use getUpdatesFor and refreshes use update, both by the
 * string key registered in the constructor, so a key used in a method must match one registered
 * there. Attendee and ad lists are fetched incrementally from the newest rev already held and
 * merged by id. Event cards are requested in batches of ten with the version already held, and the
 * stored card is reused when the server answers 304.
 */
package com.brivivel.android.app.providers;

import android.content.SharedPreferences;

import com.brivivel.android.app.dagger.AppStageScope;
import com.brivivel.android.app.dagger.annotations.AppId;
import com.brivivel.android.app.dagger.annotations.ForApplication;
import com.brivivel.android.app.model.ads.Advertisement;
import com.brivivel.android.app.model.attendee.Attendee;
import com.brivivel.android.app.model.chat.Message;
import com.brivivel.android.app.model.events.Event;
import com.brivivel.android.app.model.events.EventCard;
import com.brivivel.android.app.model.notifications.Notification;
import com.brivivel.android.app.model.notifications.NotificationListResponse;
import com.brivivel.android.app.model.profile.Badge;
import com.brivivel.android.app.model.profile.Profile;
import com.brivivel.android.app.model.requestademo.CommonSettings;
import com.brivivel.android.app.model.requestademo.SocialSettings;
import com.brivivel.android.app.model.timeline.AbstractTimeLineContentItem;
import com.brivivel.android.app.providers.datasets.ChatReactiveDataset;
import com.brivivel.android.app.providers.datasets.MyAttendeeDataset;
import com.brivivel.android.app.rest.BuilderClient;
import com.brivivel.android.app.rpc.JsonRpcException;
import com.brivivel.android.app.utils.Utils;
import com.brivivel.android.app.utils.rx.RxUtils;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.type.TypeFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

import rx.Observable;
import rx.internal.util.UtilityFunctions;

import timber.log.Timber;

/**
 * Built once per AppStageScope, so every key is registered with the engine a single time before
 * any read or refresh method can run.
 */
@AppStageScope
public class ReactiveDataFacade {

    /**
     * Written by updateProfile with the id of the last non-null profile loaded.
     */
    @Inject
    @ForApplication SharedPreferences appPreferences;
    @Inject
    SharedPreferences sharedPreferences;
    /**
     * Taken from the injected ObjectMapper and used only to build the JavaTypes handed to the
     * engine.
     */
    private final TypeFactory mTypeFactory;
    private final HoustonProvider mHoustonProvider;
    private final SocialProvider mSocialProvider;
    private final ReactivePersistanceEngine mReactivePersistanceEngine;
    private final ChatReactiveDataset mChatReactiveDataset;
    /**
     * Backs the deprecated my-attendee methods, which bypass the engine.
     */
    @Inject
    MyAttendeeDataset myAttendeeDataset;

    /**
     * Key strings shared by addItem in the constructor and the matching read and refresh methods;
     * changing one spelling breaks the link between them.
     */
    private static final String BADGES_LIST = "badges_list";
    private static final String SOCIAL_SETTINGS = "social_setings";
    private static final String COMMON_SETTINGS = "common_setings";
    private static final String SPONSOR_ADS = "sponsor_ads";

    /**
     * Orders attendees by rev so Collections.max finds the newest one already stored.
     */
    private final Comparator<Attendee> mAttendeeComparator = Utils.compareBy((attendee) -> attendee.rev);


   @Inject
   public ReactiveDataFacade(@AppId String appId, SocialProvider socialProvider,
                             HoustonProvider houstonProvider, ObjectMapper objectMapper,
                             ReactivePersistanceEngine reactivePersistanceEngine,
                             BuilderClient client,
                             ChatReactiveDataset chatReactiveDataset) {

       mSocialProvider = socialProvider;
       mHoustonProvider = houstonProvider;
       mReactivePersistanceEngine = reactivePersistanceEngine;
       mChatReactiveDataset = chatReactiveDataset;
       mTypeFactory = objectMapper.getTypeFactory();

       // A JsonRpcException becomes a null profile instead of an error, and any other failure
       // still propagates.
       mReactivePersistanceEngine.<Profile, Object>addItem("user_profile", (profile, force)
                       -> socialProvider.myProfile()
               .onErrorResumeNext((throwable) -> {
                   if (throwable instanceof JsonRpcException) {
                        return Observable.just((Profile) null);
                   } else {
                       return Observable.error(throwable);
                   }
               }),
               getSimpleType(Profile.class), true)
       ;
       // The loader receives the tuples already stored, so existing card versions can be sent with
       // the request.
       mReactivePersistanceEngine.<List<EventCardTuple>>addItem("event_tuples", tuples
               -> this.updateEventTuples(tuples),
               getListTypeOf(EventCardTuple.class), true)
       ;

       // The timeline loader is driven by an ItemStreamer, and its refresh takes a LoadAction (see
       // updateTimeline).
       mReactivePersistanceEngine.addItem("timeline_2",
               ItemStreamer.createStreamer((startingId)
                       -> socialProvider.timelineFetch(startingId)).getUpdatable(),
               getListTypeOf(AbstractTimeLineContentItem.class)
       );

       // Fresh attendees fetched after the newest stored rev come first and stored ones after, so
       // distinct by id keeps the server copy. For example, stored [a rev 3, b rev 5] loads from
       // rev 5; if a returns with rev 6, the result is [a rev 6, b rev 5]. An empty or null list
       // passes null instead, because Collections.max throws on an empty list.
       mReactivePersistanceEngine.<List<Attendee>>addItem("attendee_all", olds
                       -> Observable.concat(loadAllAttendee(
                               (olds == null || olds.size() == 0)
                                       ? null
                                       : Collections.max(olds, mAttendeeComparator).rev
                       ), olds != null ? Observable.from(olds) : Observable.empty())
                       .distinct((attendee) -> attendee.id).toList()
                       .onErrorResumeNext((throwable) -> {

                           // Only a first load with nothing stored turns an error into an empty
                           // list; once data exists, the error reaches the caller.
                           if (olds == null) {
                               return Observable.just(Collections.emptyList());
                           }

                           return Observable.error(throwable);
                       }),
               getListTypeOf(Attendee.class)
       );

       // Notifications are always fetched with a null argument, and a JsonRpcException yields an
       // empty response instead of an error.
       mReactivePersistanceEngine.addItem("notifications",
               ItemStreamer.createStreamer(v -> socialProvider.notifyFetch(null)
               .onErrorResumeNext(throwable -> {
                   if (throwable instanceof JsonRpcException) {
                       return Observable.just(NotificationListResponse.empty());
                   }

                   return Observable.error(throwable);
               }))
               .getUpdatable(),
               getListTypeOf(Notification.class),
               true
       );

       // Only the items of the response are stored, and a JsonRpcException becomes an empty badge
       // list.
       mReactivePersistanceEngine.addItem(BADGES_LIST, () -> socialProvider.badgesList()
               .map(response -> response.items).onErrorResumeNext(throwable -> {
                   if (throwable instanceof JsonRpcException) {
                       return Observable.just(Collections.emptyList());
                   }
                   return Observable.error(throwable);
               }),
               getListTypeOf(Badge.class));
       // Any error, not only RPC ones, yields a default-constructed SocialSettings.
       mReactivePersistanceEngine.addItem(SOCIAL_SETTINGS, () -> client.socialSettings(appId)
                       .onErrorReturn(e -> new SocialSettings()),
               getSimpleType(SocialSettings.class)
       );

       // Any error yields a null value for the common settings.
       mReactivePersistanceEngine.addItem(COMMON_SETTINGS, () -> client.commonSettings(appId)
                       .onErrorReturn(err-> {
                           return null;
                       }
               ),
               getSimpleType(CommonSettings.class)
       );

       // Same incremental merge as the attendee list, comparing revs directly with compareTo, but
       // without an error fallback.
       mReactivePersistanceEngine.<List<Advertisement>>addItem(SPONSOR_ADS, olds
               -> Observable.concat(loadAllAds(
               (olds == null || olds.size() == 0)
                       ? null
                       : Collections.max(olds, (o1, o2) -> o1.rev.compareTo(o2.rev)).rev
       ), olds != null ? Observable.from(olds) : Observable.empty())
               .distinct((advertisement) -> advertisement.id).toList(),
               getListTypeOf(Advertisement.class)
       );

    }

    public Observable<Profile> getProfileUpdates() {
        return mReactivePersistanceEngine.<Profile>getUpdatesFor("user_profile");
    }

    /**
     * Saves the profile id only for a non-null profile, so the null produced by an RPC error
     * leaves the previous id in place.
     */
    public Observable<Profile> updateProfile() {
        return mReactivePersistanceEngine.<Profile>update("user_profile")
                .doOnNext(profile -> {
                    if (profile != null)
                        appPreferences.edit().putString("profileId", profile.id).apply();
                });
    }

    public Observable<List<EventCardTuple>> getEventTuplesListUpdates() {
        return mReactivePersistanceEngine.getUpdatesFor("event_tuples");
    }

    public Observable<List<EventCardTuple>> updateEventTuplesList() {
        return mReactivePersistanceEngine.<List<EventCardTuple>>update("event_tuples");
    }

    @Deprecated
    public Observable<Attendee> getMyAttendeeUpdates() {
        return myAttendeeDataset.getUpdates();
    }

    @Deprecated
    public Observable<Attendee> updateMyAttendee() {
        return myAttendeeDataset.update();
    }

    @Deprecated
    public Observable<List<Badge>> getMyBadgesUpdates() {
        return mReactivePersistanceEngine.getUpdatesFor(BADGES_LIST);
    }

    /**
     * Emits the first badge, or null when the list is empty.
     */
    public Observable<Badge> getMyBadgeUpdates() {
        return getMyBadgesUpdates().map(badges -> badges.size() > 0 ? badges.get(0) : null);
    }

    /**
     * single() errors when no badge has the id and also when more than one does, so a missing
     * badge ends the stream with an error.
     */
    public Observable<Badge> getBadgesUpdates(String badgeId) {
        return getMyBadgesUpdates().flatMap(badges ->
            Observable.from(badges).filter(badge -> badge.id.equals(badgeId)).single());
    }

    public Observable<List<Badge>> updateMyBadges() {
        return mReactivePersistanceEngine.<List<Badge>>update(BADGES_LIST);
    }

    public Observable<List<AbstractTimeLineContentItem>> getTimelineUpdates() {
        return mReactivePersistanceEngine.getUpdatesFor("timeline_2");
    }

    /**
     * The bounds and page size are wrapped in a LoadAction that the engine passes to the timeline
     * streamer.
     */
    public Observable<List<AbstractTimeLineContentItem>> updateTimeline(
            String endingId, String startingId, int pageSize) {
        return mReactivePersistanceEngine.update("timeline_2", new ItemStreamer.LoadAction(endingId, startingId, pageSize));
    }

    @Deprecated
    public Observable<List<Message>> getChatUpdates() {
        return mChatReactiveDataset.getUpdates();
    }

    @Deprecated
    public Observable<List<Message>> updateChat(String endingId, String startingId, int pageSize) {
        return mChatReactiveDataset.update(new ItemStreamer.LoadAction(endingId, startingId, pageSize));
    }

    /**
     * first(predicate) errors when the id is absent, which triggers one full refresh of the
     * attendee list and a second search. If the attendee is still missing, that error propagates,
     * and after the fallback the stream follows the refresh rather than the stored updates.
     */
    public Observable<Attendee> getAttendeeUpdates(String profileId) {
        return getAttendeeAllUpdates().flatMap(attendees -> Observable.from(attendees)
                .first(attendee -> attendee.id.equals(profileId))
        ).onErrorResumeNext(err -> {
            Timber.e(err, "error fetching owner datails, try to reload attendee list");
            return updateAttendeeAll().flatMap(attendees -> Observable.from(attendees)
                    .first(attendee -> attendee.id.equals(profileId)));
        });
    }

    public Observable<List<Attendee>> getAttendeeAllUpdates() {
        return mReactivePersistanceEngine.getUpdatesFor("attendee_all");
    }

    public Observable<List<Attendee>> updateAttendeeAll() {
        return mReactivePersistanceEngine.<List<Attendee>>update("attendee_all");
    }

    public Observable<List<Advertisement>> getAdsAllUpdates() {
        return mReactivePersistanceEngine.getUpdatesFor(SPONSOR_ADS);
    }

    public Observable<List<Advertisement>> updateAdsAll() {
        return mReactivePersistanceEngine.<List<Advertisement>>update(SPONSOR_ADS);
    }

    public Observable<List<Notification>> getNotifications() {
        return mReactivePersistanceEngine.getUpdatesFor("notifications");
    }

    public Observable<List<Notification>> updateNotifications() {
        return mReactivePersistanceEngine.<List<Notification>>update("notifications");
    }

    public Observable<SocialSettings> getSocialSettings() {
        return mReactivePersistanceEngine.<SocialSettings>getUpdatesFor(SOCIAL_SETTINGS);
    }

    public Observable<SocialSettings> updateSocialSettings() {
        return mReactivePersistanceEngine.<SocialSettings>update(SOCIAL_SETTINGS);
    }

    public Observable<CommonSettings> getCommonSettings() {
        return mReactivePersistanceEngine.<CommonSettings>getUpdatesFor(COMMON_SETTINGS);
    }

    public Observable<CommonSettings> updateCommonSettings() {
        return mReactivePersistanceEngine.<CommonSettings>update(COMMON_SETTINGS);
    }

    /**
     * The starting rev (null when nothing is stored), a fetch that reduces each attendeeAll
     * response to its items, and an extractor giving each attendee's rev are handed to
     * RxUtils.loadAllfromLastRev.
     */
    private Observable<Attendee> loadAllAttendee(String fromRev) {
        return RxUtils.loadAllfromLastRev(fromRev,
                rev -> mSocialProvider.attendeeAll(rev).map(response -> response.items),
                (attendee) -> attendee.rev);
    }

    /**
     * Same pattern as loadAllAttendee, over the adsAll endpoint.
     */
    private Observable<Advertisement> loadAllAds(String fromRev) {
        return RxUtils.loadAllfromLastRev(fromRev,
                rev -> mSocialProvider.adsAll(rev).map(response -> response.items),
                (advertisement) -> advertisement.rev);
    }

    /**
     * Maps each stored event id to its card so each batch can look up the version it already
     * holds.
     */
    private Observable<List<EventCardTuple>> updateEventTuples(List<EventCardTuple> olds) {
        final Map<String, EventCard> oldsMap;

        oldsMap = new HashMap<>();

        if (olds != null) {
            for (EventCardTuple old : olds) {
                // If ids repeat, the last stored card for that id wins.
                oldsMap.put(old.first.id, old.second);
            }
        }

        // Events are flattened and grouped ten at a time, so 23 events lead to three eventCards
        // calls with 10, 10 and 3 events. Because flatMap merges the batches, the tuple order may
        // differ from the event list order.
        return mSocialProvider.eventList()
                .map(res -> res.items)
                .flatMapIterable(UtilityFunctions.identity())
                .buffer(10)
                .flatMap(events -> this.eventCards(events, oldsMap)
                        .flatMapIterable(UtilityFunctions.identity())
                )
                .toList()
                .doOnNext(tpls -> Timber.d("all tuples: %s", tpls.size()));
    }

    private Observable<List<EventCardTuple>> eventCards(List<Event> events, Map<String, EventCard> olds) {
        // An empty batch is answered directly, with no server call.
        if (events == null || events.isEmpty()) return Observable.just(Collections.emptyList());

        final Map<String, Integer> versionRequest = new HashMap<>();
        final Map<String, Event> mappedEvents = new HashMap<>();

        for (Event e : events) {
            EventCard old = olds.get(e.id);
            // Version 0 is sent when no card is stored for the event.
            int version = old != null ? old.version : 0;
            versionRequest.put(e.id, version);

            mappedEvents.put(e.id, e);
        }

        // Iterates the keys of the response, so events the server leaves out are dropped. A 304
        // reuses the stored card, a 200 with data uses the new card, and any other code, or a 200
        // without data, drops the event.
        return mHoustonProvider.eventCards(versionRequest).map(eventCardResponses -> {
            List<EventCardTuple> result = new ArrayList<>();
            for (String key : eventCardResponses.keySet()) {
                if (eventCardResponses.get(key).code == 304) {
                    result.add(new EventCardTuple(mappedEvents.get(key), olds.get(key)));
                } else if (eventCardResponses.get(key).code == 200) {
                    if (eventCardResponses.get(key).data != null)
                        result.add(new EventCardTuple(mappedEvents.get(key),
                                eventCardResponses.get(key).data));
                }
            }

            return result;
        });
    }

    /**
     * Builds the type used to deserialize a single stored value of a non-generic class.
     */
    private JavaType getSimpleType(Class<?> clazz) {
        return mTypeFactory.uncheckedSimpleType(clazz);
    }

    /**
     * Builds an ArrayList type of the given element class, so stored lists are read back with
     * their element type.
     */
    private JavaType getListTypeOf(Class<?> clazz) {
        return mTypeFactory.constructCollectionType(ArrayList.class, clazz);
    }

    /**
     * An event with its card, stored as a list under "event_tuples".
     */
    public static class EventCardTuple {
        /**
         * The event as returned by eventList.
         */
        public Event first;
        /**
         * Either the stored card (after a 304) or the new card from the server.
         */
        public EventCard second;

        /**
         * Lets Jackson create instances when stored tuple lists are read back.
         */
        public EventCardTuple() {
        }

        public EventCardTuple(Event first, EventCard second) {
            this.first = first;
            this.second = second;
        }
    }
}
