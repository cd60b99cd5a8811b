/*
 * Merges the server conversation with locally queued outgoing messages into one list, sorted
 * newest first, and sends new messages. send adds a pending message and pushes fakeUpdates so
 * chatUpdates re-merges at once, then sendMessage posts it through socialProvider. On success the
 * server id is written into the pending message, so once the server list holds that id the pending
 * copy is dropped. On failure the pending message is marked as errored and stays listed for retry
 * or cancel. setData must run before chatUpdates or send, since both read the context, badges and
 * opponent id it stores.
 */
package com.brivivel.android.app.providers;

import android.content.Context;

import com.brivivel.android.app.model.chat.Message;
import com.brivivel.android.app.model.exceptions.ExplainedException;
import com.brivivel.android.app.model.profile.Badge;
import com.brivivel.android.app.providers.datasets.ChatReactiveDataset;
import com.brivivel.android.app.utils.Utils;
import com.brivivel.android.app.utils.rx.RxUtils;
import com.brivivel.confg1yg6x.R;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.functions.Func2;
import rx.internal.util.UtilityFunctions;
import rx.subjects.BehaviorSubject;
import rx.subjects.PublishSubject;

public class ChatController {
    @Inject ChatReactiveDataset chatDataset;
    @Inject SocialProvider socialProvider;
    private Context ctx;
    private Badge mMyBadge;
    private String mOponentBadgeId;
    /**
     * sendMessage treats a true value as "sending disabled", so until setData replaces it every
     * send is refused.
     */
    private rx.Observable<Boolean> mIsMessagesDisabled = rx.Observable.just(true);

    private static final String USER_ERROR_TITLE = "send message error";

    private List<FakeMessage> fakes = new ArrayList<>();
    /**
     * Seeded with a value so combineLatest can emit as soon as the first server list arrives,
     * without waiting for a send.
     */
    private BehaviorSubject<Void> fakeUpdates = BehaviorSubject.create((Void) null);

    /**
     * Id of element 0 of the latest server list; passed to chatDataset.update after a successful
     * send.
     */
    private String lastRealMessageId;

    // local updates, existing messages should be updated
    public PublishSubject<Integer> updateRequests = PublishSubject.create();

    @Inject
    public ChatController() {
    }

    public void setData(Context ctx, Badge myBadge, String oponentId, rx.Observable<Boolean> isAbleToSendMessages) {
        this.ctx = ctx;
        this.mMyBadge = myBadge;
        this.mOponentBadgeId = oponentId;
        this.mIsMessagesDisabled = isAbleToSendMessages;
    }

    public rx.Observable<List<Message>> chatUpdates() {
        return rx.Observable.combineLatest(
                // actual messages stream
                chatDataset.getConversationUpdates(mOponentBadgeId)
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnNext(new Action1<List<Message>>() {
                            @Override
                            public void call(List<Message> messages) {
                                // An empty list leaves the previous id in place.
                                if (messages.size() > 0) {
                                    lastRealMessageId = messages.get(0).id;
                                }
                            }
                        }),
                // fake messages stream
                fakeUpdates,
                new Func2<List<Message>, Void, rx.Observable<List<Message>>>() {
                    // Runs for every server list and every fakeUpdates push, so the pending list
                    // is re-checked against the server ids each time.
                    public rx.Observable<List<Message>> call(List<Message> messages, Void __) {
                        // remove stored fake messages if actual is already present
                        for (Message message : messages) {
                            // At most one pending message is removed per server message, and only
                            // after sendMessage has copied the server id into it.
                            for (int i=0; i<fakes.size(); i++) {
                                FakeMessage fake = fakes.get(i);
                                if (message.id.equals(fake.id)) {
                                    fakes.remove(i);
                                    break;
                                }
                            }
                        }

                        // Returns an inner observable that emits one sorted list; the flatMap with
                        // identity below flattens it into the outer stream.
                        return rx.Observable.concat(
                                rx.Observable.from(messages),
                                rx.Observable.from(fakes))
                                .toSortedList(new Func2<Message, Message, Integer>() {
                                    @Override
                                    public Integer call(Message a, Message b) {
                                        // newest to oldest
                                        return b.entry.createdAt.compareTo(a.entry.createdAt);
                                    }
                                });
                    }
                })
            .flatMap(UtilityFunctions.<rx.Observable<List<Message>>>identity());
    }

    public void send(String message) {
        FakeMessage fakeMsg = new FakeMessage(message, mMyBadge);
        fakes.add(fakeMsg);
        // Publishes the pending message to the UI before the network call starts.
        fakeUpdates.onNext((Void) null);
        sendMessage(fakeMsg);
    }

    public void cancel(FakeMessage message) {
        fakes.remove(message);
        fakeUpdates.onNext((Void) null);
    }

    private void sendMessage(final FakeMessage message) {
        // Pairs the message with the first flag value only; if the flag stream completes without a
        // value, nothing is sent and no callback runs.
        rx.Observable.just(message).zipWith(mIsMessagesDisabled, new Func2<FakeMessage, Boolean, Boolean>() {
            @Override
            public Boolean call(FakeMessage fakeMessage, Boolean bool) {
                return bool;
            }
        }).flatMap(new Func1<Boolean, rx.Observable<String[]>>() {
            @Override
            public rx.Observable<String[]> call(Boolean isDisabled) {
                return isDisabled
                        ? rx.Observable.error(new ExplainedException(ctx.getString(R.string.messaging_disabled_error_message)))
                        : socialProvider.chatSend(mMyBadge.id, mOponentBadgeId, message.entry.text);
            }
        })
        .observeOn(AndroidSchedulers.mainThread())
        .map(new Func1<String[], String>() {
            @Override
            public String call(String[] ids) {
                // The first returned id becomes the pending message's id, and the push lets the
                // merge drop it once the server list contains that id.
                message.id = ids[0];
                fakeUpdates.onNext((Void) null);
                return ids[0];
            }
})
        .lift(RxUtils.<String>explainRpcErrors(
                        "Recipient disabled messaging.",
                        ctx.getString(R.string.recepient_disabled_messaging)))
        .subscribe(new Action1<String>() {
            @Override
            public void call(String s) {
                updateRequests.onNext(-1);
                // Asks the dataset to update relative to the newest known server message, so the
                // sent message can arrive as a real one.
                chatDataset.update(null, lastRealMessageId, -1);
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                // The status changes on the object already in the list without re-sorting it, so
                // listeners are told via updateRequests to redraw existing items.
                message.status = MessageStatus.error;
                updateRequests.onNext(-1);
                Utils.userError(ctx, throwable, ctx.getString(R.string.cant_send_message_error), USER_ERROR_TITLE);
            }
        });
    }

    /**
     * Reuses the same pending object, so it keeps its place in fakes and gets the server id if
     * this attempt succeeds.
     */
    public void retry(FakeMessage message) {
        message.status = MessageStatus.sending;
        updateRequests.onNext(-1);
        sendMessage(message);
    }

    /**
     * Asks for 30 messages relative to oldestId; the callback runs on the main thread on
     * completion or error, and the emitted values are ignored.
     */
    public void loadOlder(String oldestId, rx.functions.Action0 callback) {
        chatDataset.update(oldestId, null, 30)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnTerminate(callback)
                .subscribe(RxUtils.nop());
    }

    /**
     * Only pending messages can be failed; any server message gives false.
     */
    public static boolean isFailed(Message message) {
        return message instanceof FakeMessage
                && ((FakeMessage) message).status == MessageStatus.error;
    }
}
