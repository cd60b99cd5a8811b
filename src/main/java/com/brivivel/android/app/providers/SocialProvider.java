/*
 * Wraps the social backend's JSON-RPC interface: every public method builds an RpcRequest named
 * after itself with its arguments as positional params, and Jackson converts the reply node into
 * the requested type. Three layered helpers share this work: call with a JavaType does the
 * request, call with a Class builds a plain type, and callList builds ListResponse of an item
 * type. Each request carries the API key, the stage's event id (possibly null) and the session
 * token read from application prefs, which the login and signup methods write.
 */
package com.brivivel.android.app.providers;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.Nullable;

import com.brivivel.android.app.dagger.AppStageScope;
import com.brivivel.android.app.dagger.annotations.ApiKey;
import com.brivivel.android.app.dagger.annotations.EventId;
import com.brivivel.android.app.dagger.annotations.ForApplication;
import com.brivivel.android.app.model.ListResponse;
import com.brivivel.android.app.model.ads.Advertisement;
import com.brivivel.android.app.model.attendee.Attendee;
import com.brivivel.android.app.model.attendee.AttendeeActivityItemsResponse;
import com.brivivel.android.app.model.briefcase.Briefcase;
import com.brivivel.android.app.model.chat.ChatMessagesResponse;
import com.brivivel.android.app.model.notifications.NotificationListResponse;
import com.brivivel.android.app.model.eventbrite.EventbriteVerifyResponse;
import com.brivivel.android.app.model.events.Event;
import com.brivivel.android.app.model.profile.Badge;
import com.brivivel.android.app.model.profile.Profile;
import com.brivivel.android.app.model.timeline.TimelineDetails;
import com.brivivel.android.app.model.timeline.TimelineResponse;
import com.brivivel.android.app.model.timeline.attachment.Mention;
import com.brivivel.android.app.rest.RestClient;
import com.brivivel.android.app.rpc.RpcRequest;
import com.brivivel.android.app.model.timeline.quickpoll.QuickPollTimeLineItem;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.ObjectMapper;

import com.brivivel.android.app.model.SocialNetwork;
import com.brivivel.android.app.model.profile.BadgeAttributes;
import com.brivivel.android.app.model.profile.LoginResponse;
import com.brivivel.android.app.model.profile.tags.BadgeTagsListResponse;
import com.fasterxml.jackson.databind.JsonNode;
import java.util.List;

import javax.inject.Inject;

import rx.Observable;

/**
 * The social backend over JSON-RPC: each call's method is the Java method's name and its params
 * are the arguments in order. Calls carry the stage's event id and the session token.
 */
@AppStageScope
public class SocialProvider {

    /** {@code @ForApplication} prefs key of the session token. */
    public static final String SESSION_KEY = "session";

    private final RestClient restClient;
    private final ObjectMapper mapper;
    private final String apiKey;
    /**
     * May be null and is sent as it is with every request; checkout and checkin also pass an event
     * id of their own as a param, separate from this one.
     */
    private final String eventId;
    /**
     * Application prefs holding SESSION_KEY: call reads it for each request and keepSession writes
     * it.
     */
    private final SharedPreferences appPrefs;

    @Inject
    public SocialProvider(RestClient restClient, ObjectMapper mapper, @ApiKey String apiKey,
                          @Nullable @EventId String eventId,
                          @ForApplication SharedPreferences appPrefs) {
        this.restClient = restClient;
        this.mapper = mapper;
        this.apiKey = apiKey;
        this.eventId = eventId;
        this.appPrefs = appPrefs;
    }

    /**
     * Core of every call: the reply is converted with a JavaType, which, unlike a Class, can carry
     * generic arguments. The cast to T is unchecked, so the caller must pass a type that matches
     * T.
     */
    protected <T> Observable<T> call(JavaType type, String method, Object... params) {
        // The session token is read when call is invoked, not when the Observable is subscribed,
        // so an Observable built before login keeps the token that was stored at build time.
        return restClient.rpc(new RpcRequest(method, params), apiKey, eventId,
                appPrefs.getString(SESSION_KEY, null))
                .map(node -> mapper.<T>convertValue(node, type));
    }

    protected <T> Observable<T> call(Class<T> type, String method, Object... params) {
        // A plain class needs no type parameters, so constructType simply wraps it for the
        // JavaType overload.
        return call(mapper.getTypeFactory().constructType(type), method, params);
    }

    protected <T> Observable<ListResponse<T>> callList(Class<T> itemType, String method, Object... params) {
        // Builds ListResponse<itemType> as a parametric JavaType; for example,
        // callList(Badge.class, ...) converts each list item into a Badge instead of leaving it as
        // a generic map.
        return call(mapper.getTypeFactory().constructParametricType(ListResponse.class, itemType),
                method, params);
    }

    public Observable<Profile> myProfile() {
        return call(Profile.class, "myProfile");
    }

    public Observable<Attendee> attendeeMe() {
        return call(Attendee.class, "attendeeMe");
    }

    public Observable<TimelineResponse> timelineFetch(String cursor) {
        return call(TimelineResponse.class, "timelineFetch", cursor);
    }

    public Observable<ListResponse<Attendee>> attendeeAll(String fromRev) {
        return callList(Attendee.class, "attendeeAll", fromRev);
    }

    public Observable<ListResponse<Advertisement>> adsAll(String fromRev) {
        return callList(Advertisement.class, "adsAll", fromRev);
    }

    public Observable<NotificationListResponse> notifyFetch(String cursor) {
        return call(NotificationListResponse.class, "notifyFetch", cursor);
    }

    public Observable<ListResponse<Badge>> badgesList() {
        return callList(Badge.class, "badgesList");
    }

    public Observable<ListResponse<Event>> eventList() {
        return callList(Event.class, "eventList");
    }

    /**
     * The eventId param names the event to check out of; it may differ from the stage event id
     * carried with every request.
     */
    public Observable<Boolean> checkout(String eventId) {
        return call(Boolean.class, "checkout", eventId);
    }

    /** The id of the hidden event with this code. */
    public Observable<String> eventCodeLookup(String code) {
        return call(String.class, "eventCodeLookup", code);
    }

    public Observable<Boolean> eventPasswordCheck(String eventCode, String password) {
        return call(Boolean.class, "eventPasswordCheck", eventCode, password);
    }

    public Observable<EventbriteVerifyResponse> eventbriteVerifyOrder(String email, String orderId, String eventId) {
        return call(EventbriteVerifyResponse.class, "eventbriteVerifyOrder", email, orderId, eventId);
    }

    public Observable<EventbriteVerifyResponse> eventbriteVerifyBarcode(String barcode, String eventId) {
        return call(EventbriteVerifyResponse.class, "eventbriteVerifyBarcode", barcode, eventId);
    }

    public Observable<ChatMessagesResponse> chatFetch(String cursor) {
        return call(ChatMessagesResponse.class, "chatFetch", cursor);
    }

    /** Gives [message id]. */
    public Observable<String[]> chatSend(String fromBadgeId, String toBadgeId, String text) {
        return call(String[].class, "chatSend", fromBadgeId, toBadgeId, text);
    }

    public Observable<Attendee> attendeeFetch(String attendeeId) {
        return call(Attendee.class, "attendeeFetch", attendeeId);
    }

    public Observable<AttendeeActivityItemsResponse> activityFetch(String cursor, String attendeeId) {
        return call(AttendeeActivityItemsResponse.class, "activityFetch", cursor, attendeeId);
    }

    /** Registers this device's push token for the logged-in user. */
    public Observable<String> pushRegister(String registrationId) {
        return call(String.class, "pushRegister", registrationId);
    }

    /** Gives [id, rev]. */
    public Observable<String[]> briefcaseSave(Briefcase briefcase) {
        // The whole Briefcase object goes in as the single positional param, and the reply array
        // is converted to String[].
        return call(String[].class, "briefcaseSave", briefcase);
    }

    public Observable<ListResponse<Briefcase>> briefcaseSync(String fromRev) {
        return callList(Briefcase.class, "briefcaseSync", fromRev);
    }

    public Observable<String> profileSettings(String key, String json) {
        return call(String.class, "profileSettings", key, json);
    }

    // ---- timeline ----

    /** Gives [id, rev]. */
    public Observable<String[]> createPost(String text, List<Mention> mentions) {
        // Mentions go as a list param beside the raw text; LocalTimelineManager wraps this call so
        // it can be retried.
        return call(String[].class, "createPost", text, mentions);
    }

    /** Gives [id, rev]. */
    public Observable<String[]> createPhoto(String text, String imageUrl, List<Mention> mentions) {
        // imageUrl must already point at an uploaded image; LocalTimelineManager uploads the bytes
        // first and only then calls this with the resulting URL.
        return call(String[].class, "createPhoto", text, imageUrl, mentions);
    }

    public Observable<TimelineDetails> fetchTimelinePostThread(String itemId) {
        // Post and photo threads use separate RPC methods but are read into the same
        // TimelineDetails shape.
        return call(TimelineDetails.class, "fetchTimelinePostThread", itemId);
    }

    public Observable<TimelineDetails> fetchTimelinePhotoThread(String itemId) {
        return call(TimelineDetails.class, "fetchTimelinePhotoThread", itemId);
    }

    /** Gives the like id. */
    public Observable<String> like(String itemId, String attendeeId) {
        // The liking attendee's id is sent with the item id, while unlike sends only the item id.
        return call(String.class, "like", itemId, attendeeId);
    }

    public Observable<String> unlike(String itemId) {
        return call(String.class, "unlike", itemId);
    }

    /** Gives [id, rev]. */
    public Observable<String[]> replyTo(String itemId, String text, String attendeeId) {
        return call(String[].class, "replyTo", itemId, text, attendeeId);
    }

    /** Gives [id, rev]. */
    public Observable<String[]> editReply(String replyId, String rev, String text) {
        return call(String[].class, "editReply", replyId, rev, text);
    }

    public Observable<String> quickPollVote(String pollId, String optionId) {
        // The server's reply is returned as is and no local poll state is changed here;
        // TimeLineAgregator fills in votes from its custom store for polls whose entry.voted is
        // still 0.
        return call(String.class, "quickPollVote", pollId, optionId);
    }

    /** The quick polls of a session, with my vote ({@code entry.voted}). */
    public Observable<ListResponse<QuickPollTimeLineItem>> pollsForSession(String sessionId) {
        // callList makes each list item a QuickPollTimeLineItem directly, because that class names
        // itself as the default implementation for the type property.
        return callList(QuickPollTimeLineItem.class, "pollsForSession", sessionId);
    }

    /**
     * Same RPC method as the String overload; one sends a JSON string as the value, this one a
     * boolean.
     */
    public Observable<String> profileSettings(String key, boolean value) {
        return call(String.class, "profileSettings", key, value);
    }

    public Observable<LoginResponse> login(String email, String password) {
        // The reply is fetched as a raw JsonNode so keepSession can read its session field before
        // converting it into a LoginResponse.
        return keepSession(call(JsonNode.class, "login", email, password));
    }

    /** Logs in with a network's user id; an unknown user gets a new account (action register). */
    public Observable<LoginResponse> login(SocialNetwork network, String socialUserId) {
        // Same RPC method name as the email login; the server tells the two apart only by the
        // params, here the network value and the user id.
        return keepSession(call(JsonNode.class, "login", network, socialUserId));
    }

    public Observable<LoginResponse> signup(String email, String password) {
        // Goes through keepSession like login, so a successful signup also stores the session
        // token for later calls.
        return keepSession(call(JsonNode.class, "signup", email, password));
    }

    /** Stores the reply's session token, which later calls send. */
    private Observable<LoginResponse> keepSession(Observable<JsonNode> reply) {
        return reply.map(node -> {
            // path never returns null, and asText(null) yields null for a missing session, so a
            // reply without a session stores null and later calls send no token. commit writes
            // synchronously, before the map returns.
            appPrefs.edit().putString(SESSION_KEY, node.path("session").asText(null)).commit();
            // Conversion happens after the token is stored, so a subscriber reacting to the
            // LoginResponse already finds the token in prefs.
            return mapper.convertValue(node, LoginResponse.class);
        });
    }

    public Observable<Boolean> passwordResetRequest(String email) {
        return call(Boolean.class, "passwordResetRequest", email);
    }

    /** Adds an email login to the current profile. */
    public Observable<Boolean> profileConnect(String email, String password) {
        return call(Boolean.class, "profileConnect", email, password);
    }

    /** Links a network's user to the current profile. */
    public Observable<Boolean> profileConnect(SocialNetwork network, String socialUserId) {
        // Same RPC name as the email variant; the params tell them apart.
        return call(Boolean.class, "profileConnect", network, socialUserId);
    }

    public Observable<Boolean> profileDisconnect(SocialNetwork network, String socialUserId) {
        return call(Boolean.class, "profileDisconnect", network, socialUserId);
    }

    public Observable<Boolean> accountChangeCredentials(String newEmail, String currentPassword) {
        return call(Boolean.class, "accountChangeCredentials", newEmail, currentPassword);
    }

    public Observable<Boolean> accountChangePassword(String currentPassword, String newPassword) {
        return call(Boolean.class, "accountChangePassword", currentPassword, newPassword);
    }

    public Observable<BadgeTagsListResponse> badgeTagsList() {
        return call(BadgeTagsListResponse.class, "badgeTagsList");
    }

    /** Gives [id, rev]. */
    public Observable<String[]> badgeCreate(BadgeAttributes attrs) {
        return call(String[].class, "badgeCreate", attrs);
    }

    /** Gives [id, rev]. */
    public Observable<String[]> badgeSave(String id, String rev, BadgeAttributes attrs) {
        return call(String[].class, "badgeSave", id, rev, attrs);
    }

    /** Gives [attendee id, rev]. */
    public Observable<String[]> checkin(String eventId, String badgeId) {
        // eventId is the event to check into and travels as a param, apart from the stage event id
        // that every call also carries.
        return call(String[].class, "checkin", eventId, badgeId);
    }

    /** Checks in with an Eventbrite ticket (order id or barcode); gives [attendee id, rev]. */
    public Observable<String[]> eventbriteCheckin(Context context, String badgeId, String email,
                                                  String orderId, String barcode, String eventId) {
        return call(String[].class, "eventbriteCheckin", badgeId, email, orderId, barcode, eventId);
    }

    public Observable<Boolean> logout() {
        return call(Boolean.class, "logout");
    }

    /**
     * Runs the calls of {@code calls} between transactionBegin and transactionCommit; when they
     * fail the server is told to roll back and the error goes on.
     */
    public <T> Observable<T> inTransaction(Observable<T> calls) {
        // transactionBegin's reply triggers the subscription to calls through concatMap, and
        // calls' items pass through. transactionCommit runs only after calls completes, and
        // ignoreElements drops its Boolean; the map never sees an element and only retypes the
        // empty stream to T. An error in begin, calls or commit switches to transactionRollback,
        // and a failing rollback is turned into false so the original error, not the rollback's,
        // is emitted.
        return call(Boolean.class, "transactionBegin")
                .concatMap(begun -> calls)
                .concatWith(call(Boolean.class, "transactionCommit").ignoreElements()
                        .map(ignored -> (T) null))
                .onErrorResumeNext(e -> call(Boolean.class, "transactionRollback")
                        .onErrorReturn(rollbackFailed -> false)
                        .flatMap(rolledBack -> Observable.<T>error(e)));
    }

    /** A guide item's rating: the user's own stars, the average and the count. */
    public Observable<com.brivivel.android.app.model.rating.ItemRating> itemRating(String itemId, String itemType) {
        return call(com.brivivel.android.app.model.rating.ItemRating.class, "itemRating", itemId, itemType);
    }

    /** Sends the user's stars (1..5) for a guide item; gives the item's rating after the vote. */
    public Observable<com.brivivel.android.app.model.rating.ItemRating> rateItem(String itemId, String itemType,
                                                                                String featureId, String featureType,
                                                                                int rating) {
        // The rating is sent as an int param; the 1..5 range is not checked here, so callers must
        // keep to it.
        return call(com.brivivel.android.app.model.rating.ItemRating.class, "rateItem", itemId, itemType, featureId,
                featureType, rating);
    }
}
