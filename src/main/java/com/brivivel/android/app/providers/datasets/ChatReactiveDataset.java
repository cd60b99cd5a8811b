/*
 * Keeps a list of chat messages persisted under the key "chat_4" and grows it page by page through
 * a cursor-driven streamer that fetches from the social provider. performUpdate, overridden from
 * the parent dataset, hands the current list and a LoadAction to that streamer and returns
 * whatever it produces. getConversationUpdates joins the parent's stream of stored lists with the
 * briefcase stream. It yields the messages of one conversation whose ids sort after that
 * conversation's clear version. The update overload only packs its three arguments into a
 * LoadAction for the parent's update.
 */
package com.brivivel.android.app.providers.datasets;

import android.content.SharedPreferences;
import android.os.Handler;

import com.brivivel.android.app.dagger.AppStageScope;
import com.brivivel.android.app.dagger.annotations.ForApplication;
import com.brivivel.android.app.model.briefcase.ChatClearBriefcase;
import com.brivivel.android.app.model.chat.ChatMessagesResponse;
import com.brivivel.android.app.model.chat.Message;
import com.brivivel.android.app.persistance.BriefcaseHelper;
import com.brivivel.android.app.providers.ItemStreamer;
import com.brivivel.android.app.providers.SocialProvider;
import com.brivivel.android.app.rpc.JsonRpcException;
import com.fasterxml.jackson.databind.ObjectMapper;

import dagger.Lazy;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import rx.Observable;
import rx.functions.Func1;
import rx.functions.Func2;
import rx.internal.util.UtilityFunctions;

@AppStageScope
public class ChatReactiveDataset extends ReactivePersistentDataset<List<Message>, ItemStreamer.LoadAction>{

    /**
     * Built once in the constructor; its fetch function turns a JsonRpcException into an empty
     * page, so an RPC failure gives an empty response instead of an error.
     */
    private final ItemStreamer<Message, ChatMessagesResponse> mItemStreamer;
    /**
     * Lazy, so BriefcaseHelper is resolved only when getConversationUpdates is first called, not
     * at construction.
     */
    private final Lazy<BriefcaseHelper> mBriefcaseHelperLazy;

    @Inject
    public ChatReactiveDataset(@ForApplication SharedPreferences sharedPreferences,
                               ObjectMapper objectMapper, Handler observeHandler,
                               final SocialProvider socialProvider,
                               Lazy<BriefcaseHelper> briefcaseHelperLazy) {
        // The collection type is built as ArrayList of Message so that Jackson reads stored
        // elements back as Message objects rather than generic maps.
        super("chat_4", sharedPreferences,
                objectMapper.getTypeFactory().constructCollectionType(ArrayList.class,
                        Message.class),
                objectMapper,
                observeHandler);
        mBriefcaseHelperLazy = briefcaseHelperLazy;
        // The function receives a cursor string and returns one page of messages for it.
        mItemStreamer = ItemStreamer.createStreamer(new ItemStreamer.CursorObservableFunc<Message, ChatMessagesResponse>() {
            @Override
            public Observable<ChatMessagesResponse> call(String s) {
                return socialProvider.chatFetch(s)
                        .onErrorResumeNext(new Func1<Throwable, Observable<? extends ChatMessagesResponse>>() {
                            @Override
                            public Observable<? extends ChatMessagesResponse> call(Throwable throwable) {
                                // A JsonRpcException turns into an empty ChatMessagesResponse. Any
                                // other Throwable is passed on unchanged through Observable.error.
                                if(throwable instanceof JsonRpcException){
                                    return Observable.just(ChatMessagesResponse.empty());
                                } else {
                                    return Observable.error(throwable);
                                }
                            }
                        });
            }
        });
    }

    @Override
    protected Observable<List<Message>> performUpdate(List<Message> currentPayload, ItemStreamer.LoadAction action) {
        return mItemStreamer.applyAction(currentPayload, action);
    }

    /**
     * combineLatest emits only after both sources have emitted once, then again whenever either
     * emits, pairing the newest clear version with the newest stored list.
     */
    public Observable<List<Message>> getConversationUpdates(final String attendeeBadgeId) {
        return Observable.combineLatest(
                mBriefcaseHelperLazy.get().getBriefcaseObservable()
                        .flatMap(new Func1<List, Observable<String>>() {
                            @Override
                            public Observable<String> call(List briefcases) {
                                // Non-ChatClearBriefcase entries are dropped; if no briefcase
                                // matches this badge, defaultIfEmpty emits "0" so combineLatest is
                                // not left waiting. Several matches emit several versions, the
                                // last one winning.
                                return Observable.from(briefcases).ofType(ChatClearBriefcase.class)
                                        .filter(new Func1<ChatClearBriefcase, Boolean>() {
                                            @Override
                                            public Boolean call(ChatClearBriefcase chatClearBriefcase) {
                                                return chatClearBriefcase.getBadgeId().equals(attendeeBadgeId);
                                            }
                                        })
                                        .map(new Func1<ChatClearBriefcase, String>() {
                                            @Override
                                            public String call(ChatClearBriefcase chatClearBriefcase) {
                                                return chatClearBriefcase.attrs.version;
                                            }
                                        })
                                        .defaultIfEmpty("0");

                            }
                        }),
                getUpdates().map(new Func1<List<Message>, Observable<Message>>() {
                    @Override
                    public Observable<Message> call(List<Message> messages) {
                        // Each stored list becomes a lazy Observable of the messages sent from or
                        // to the attendee; nothing is iterated until the combined result is
                        // flattened.
                        return Observable.from(messages).filter(new Func1<Message, Boolean>() {
                            @Override
                            public Boolean call(Message message) {
                                return message.entry.fromBadge.id.equals(attendeeBadgeId)
                                        || message.entry.toBadge.id.equals(attendeeBadgeId);
                            }
                        });
                    }
                }),
                new Func2<String, Observable<Message>, Observable<List<Message>>>() {
                    // The combiner returns an Observable of a list, not the list itself; the
                    // trailing flatMap with the identity function subscribes to it and emits the
                    // filtered list.
                    @Override
                    public Observable<List<Message>> call(final String clearCursor, Observable<Message> messages) {
                        // only messages newer than the conversation's clear version are kept
                        return messages.filter(new Func1<Message, Boolean>() {
                            @Override
                            public Boolean call(Message message) {
                                // Ids and versions compare as strings, not numbers: with clear
                                // version "12", id "13" is kept, id "12" is dropped, and id "9" is
                                // kept because '9' sorts after '1'.
                                return clearCursor.compareTo(message.id) < 0;
                            }
                        }).toList();
                    }
                })
                .flatMap(UtilityFunctions.identity());
    }

    /**
     * Only packs cursor, order and limit into a LoadAction and delegates to the parent's
     * update(action).
     */
    public Observable<List<Message>> update(String cursor, String order, int limit) {
        return update(new ItemStreamer.LoadAction(cursor, order, limit));
    }
}
