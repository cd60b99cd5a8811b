/*
 * Turns incoming GCM push messages into status-bar notifications. Each push bundle is checked for
 * three keys: "notify" (a like, reply or mention story), "chat" (a chat message) and
 * "announcement". One push can trigger more than one of these. Each branch first injects the
 * service's dependencies through the app stage component, then blocks on a reactive refresh with a
 * three-minute timeout before it builds a notification. Notifications are tagged with the item id
 * or the chat partner's id, so different items show side by side while a repeat for the same item
 * replaces the earlier one.
 */
package com.brivivel.android.app.gcm;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.brivivel.android.app.BaseBrivivelApplication;
import com.brivivel.android.app.activities.GuideActivity;
import com.brivivel.android.app.activities.MainActivity;
import com.brivivel.android.app.activities.ModalEventActivity;
import com.brivivel.android.app.activities.base.BaseAppActivity;
import com.brivivel.android.app.dagger.annotations.ForApplication;
import com.brivivel.android.app.fragments.ChatFragment;
import com.brivivel.android.app.fragments.slidingmenu.NotificationCenterFragment;
import com.brivivel.android.app.model.attendee.AbstractStory;
import com.brivivel.android.app.model.attendee.MentionStory;
import com.brivivel.android.app.model.attendee.ReplyStory;
import com.brivivel.android.app.model.briefcase.ChatReadBriefcase;
import com.brivivel.android.app.model.chat.Message;
import com.brivivel.android.app.persistance.BriefcaseHelper;
import com.brivivel.android.app.providers.ReactiveDataFacade;
import com.brivivel.android.app.providers.datasets.ChatReactiveDataset;
import com.brivivel.android.app.transformation.CropSquareTransformation;
import com.brivivel.android.app.transformation.RoundedTransformation;
import com.brivivel.android.app.utils.AppMetadataHelper;
import com.brivivel.android.app.utils.AvatarUtils;
import com.brivivel.android.app.utils.Utils;
import com.brivivel.android.app.widget.LettersAvatar;
import com.brivivel.confg1yg6x.R;
import com.google.android.gms.gcm.GcmListenerService;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

import rx.Observable;
import rx.internal.util.UtilityFunctions;

import timber.log.Timber;

public class GcmIntentService extends GcmListenerService {
    /**
     * The notification id. The tag passed to notify() tells apart notifications that share this
     * id, and also keys each one's PendingIntent, so each opens what it is about.
     */
    public static final int ANNOUNCEMENT_NOTIFICATION_ID = 98;

    /**
     * Id shared by all chat notifications; the tag passed to notify() is the other party's badge
     * id, so each conversation gets its own notification.
     */
    public static final int CHAT_NOTIFICATION_ID = 99;

    /**
     * Local broadcast action sent as soon as a "notify" push arrives, carrying the pushed id under
     * ITEM_ID.
     */
    public static final String ACTION_NOTIFICATION = "COM.BRIVIVEL.LIKE_REPLY_UPDATE";

    public static final String ITEM_ID = "itemId";

    /**
     * The injected fields stay null until a check method calls inject(this), so they must not be
     * used before that call.
     */
    @Inject
    ReactiveDataFacade dataFacade;
    @Inject
    AppMetadataHelper metadataHelper;
    @Inject
    BriefcaseHelper briefcaseHelper;
    @Inject
    ChatReactiveDataset chatDataset;

    LocalBroadcastManager broadcastManager;
    NotificationManager notificationManager;

    @ForApplication
    @Inject
    SharedPreferences preferences;

    private Uri ringtoneUri;

    @Override
    public void onCreate() {
        super.onCreate();

        // Sound used by every notification here, built from the package name and a raw resource
        // id.
        ringtoneUri = Uri.parse(
            "android.resource://" + getPackageName() + "/" + R.raw.numbers_06
        );

        broadcastManager = LocalBroadcastManager.getInstance(this);
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
    }

    /**
     * Each branch below may block for up to three minutes on its own timeout, so a single push can
     * keep this callback busy for a long time.
     */
    @Override
    public void onMessageReceived(String from, Bundle data) {
        Timber.d("GCM message received from %s", from);
        String message = data.getString("message");
        Timber.d("message = %s", message);
        Timber.d("extra = %s", data);

        // some pushes have multiple sections so flow is a bit mangled

        checkNotifications(data, message);
        // The return values are ignored, so all three checks run for every push whatever the
        // earlier ones found.
        checkChat(data, message);
        checkAnnouncement(data, message);
    }

    private void checkAnnouncement(Bundle data, String message) {
        String eventId = data.getString("announcement");
        if (eventId != null) {
            // Injection must come before metadataHelper, dataFacade or preferences are touched;
            // without it they are null.
            BaseBrivivelApplication
                .getApp(this)
                .getOrCreateAppStageComponent(getString(R.string.builder_app_id), null)
                .inject(this);

            String title = metadataHelper.getApplicationName();
            // Social apps open the main screen and others open the guide; REORDER_TO_FRONT brings
            // an existing instance forward instead of stacking a new one.
            Intent intent = new Intent(this, metadataHelper.isSocial() ? MainActivity.class : GuideActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

            BaseAppActivity.putArgs(intent, getString(R.string.builder_app_id), null);
            showSimpleNotification(
                R.drawable.ic_announcement_statusbar, title, message, intent, eventId
            );

            // The notification list is refreshed after the alert is shown, so a slow or failing
            // refresh never delays it. A timeout or error is only logged, and firstOrDefault(null)
            // also returns when the stream completes without emitting.
            try {
                dataFacade.updateNotifications()
                    .timeout(3, TimeUnit.MINUTES)
                    .toBlocking()
                    .firstOrDefault(null);
            } catch (Exception e) {
                Timber.e(e, "fail to update notifications");
            }
        }
    }

    /**
     * Posts a tap-to-open notification with notifyId as both the tag and the PendingIntent request
     * code. For example, id "42" gives request code "42".hashCode() = 1662. FLAG_UPDATE_CURRENT
     * then swaps in the new intent's extras for a matching earlier PendingIntent, so tapping opens
     * the latest target.
     */
    private void showSimpleNotification(int smallIconRes, String subject, String message, Intent intent, String notifyId) {
        boolean soundEnabled = preferences.getBoolean(
            "SETTINGS_SOUND_ENABLED", true
        );

        PendingIntent pendingIntent = PendingIntent.getActivity(this, String.valueOf(notifyId).hashCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
        android.app.Notification n = new NotificationCompat.Builder(this)
            .setContentTitle(subject)
            .setContentText(message)
            .setSmallIcon(smallIconRes)
            .setAutoCancel(true)
            .setDefaults(NotificationCompat.DEFAULT_VIBRATE | NotificationCompat.DEFAULT_LIGHTS)
            .setSound(soundEnabled ? ringtoneUri : null)
            .setContentIntent(pendingIntent)
            .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
            .build();

        NotificationManager notificationManager =
            (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Tag plus id identify the notification, so a second push for the same notifyId replaces
        // the first instead of adding another.
        notificationManager.notify(notifyId, ANNOUNCEMENT_NOTIFICATION_ID, n);
    }

    /**
     * Returns false only when the bundle has no "notify" key. It returns true even when the story
     * is not found or processing throws, since the catch falls through to the final return.
     */
    private boolean checkNotifications(Bundle data, String message) {
        try {
            String notify = data.getString("notify");
            if (notify != null) {
                BaseBrivivelApplication
                    .getApp(this)
                    .getOrCreateAppStageComponent(getString(R.string.builder_app_id), null)
                    .inject(this);

                // The broadcast goes out before the blocking refresh, so open screens can react at
                // once even if the refresh later times out.
                Intent intent = new Intent(ACTION_NOTIFICATION);
                intent.putExtra(ITEM_ID, notify);
                broadcastManager.sendBroadcast(intent);

                // Refreshes the notification list, flattens each emitted collection and keeps
                // stories whose id matches the push. Mentions match on the entry's target id;
                // every other story matches on the entry's object id. defaultIfEmpty(null) lets
                // last() return null instead of throwing when nothing matches, and last() picks
                // the final match across all emissions.
                AbstractStory story = dataFacade.updateNotifications()
                    .flatMap(pair -> {
                        //filter list of notifications and find AbstractStory with needed id
                        return Observable.from(pair)
                            .ofType(AbstractStory.class)
                            .filter(n -> {
                                if (n instanceof MentionStory) {
                                    return notify.equals(n.entry.target.id);
                                } else {
                                    return notify.equals(n.entry.object.id);
                                }
                            });
                    })
                    .defaultIfEmpty(null)
                    .timeout(3, TimeUnit.MINUTES)
                    .toBlocking()
                    .last();

                // No matching story means no notification, but the broadcast above has already
                // been sent.
                if (story != null) {
                    // Likes use the default icon; replies and mentions override it below.
                    int iconRes = R.drawable.ic_like_statusbar;
                    if (story instanceof ReplyStory) {
                        iconRes = R.drawable.ic_comment_statusbar;
                    } else if (story instanceof MentionStory) {
                        iconRes = R.drawable.ic_mention_statusbar;
                    }

                    Intent launchIntent = NotificationCenterFragment.handleAbstractStoryClick(
                        this, story, getString(R.string.builder_app_id));
                    String notificationText = metadataHelper.getApplicationName();
                    // The push text becomes the notification title and the application name
                    // becomes its body.
                    showSimpleNotification(iconRes, message, notificationText, launchIntent, notify);
                }
            } else {
                return false;
            }
        } catch (Exception e) {
            Timber.e(e, "error while processing push (notifications)");
        }

        return true;
    }

    /**
     * Shows one inbox-style notification per conversation listing the unread messages. Returns
     * false when messaging is disabled in the profile settings. Otherwise it returns whether the
     * "chat" key was non-empty, including when it showed nothing or failed.
     */
    private boolean checkChat(Bundle data, String message) {
        String msgId = data.getString("chat");
        if (!TextUtils.isEmpty(msgId)) {
            // "f" holds the other party's badge id. It is used to find the conversation and the
            // read marker, and it tags the notification.
            String to = data.getString("f");

            // The message is expected as "sender: text". "Ann: hi" gives title "Ann" and text
            // "hi". "Ann: a: b" gives text "a: b". Without a separator, the whole message becomes the
            // title and the text is empty.
            String strings[] = message.split(": ", 2);
            String title = strings[0];
            message = strings.length > 1 ? strings[1] : "";

            BaseBrivivelApplication
                .getApp(this)
                .getOrCreateAppStageComponent(getString(R.string.builder_app_id), null)
                .inject(this);

            Timber.d("message Id = %s", msgId);

            try {
                // Reads the first profile emission. A missing or unparsable "disable_messaging"
                // setting, or an error in the stream, counts as messaging enabled.
                Boolean chatDisabled = dataFacade.getProfileUpdates().map(fullProfile -> {
                    try {
                        return Boolean.parseBoolean(fullProfile.settings.get("disable_messaging"));
                    } catch (Exception e) {
                        return false;
                    }
                }).onErrorReturn(error -> false).timeout(3, TimeUnit.MINUTES).toBlocking().first();

                if (chatDisabled) {
                    //received chat message but messaging disabled
                    return false;
                }

                int maxCount = 20;

                // Refreshes the chat dataset, takes one snapshot of the conversation with `to`,
                // and looks up that conversation's ChatReadBriefcase for the last-read message id.
                // The default is "0" when none exists. Message ids are compared to that id as
                // strings, so with last read "b3", "b4" is kept and "b2" dropped. take(6) caps the
                // list at six messages.
                List<Message> messages = chatDataset.update(null, null, maxCount)
                    .flatMap(aVoid -> chatDataset.getConversationUpdates(to).first())
                    .flatMap(conversation -> {
                        return briefcaseHelper.getBriefcaseObservable()
                            .first().flatMapIterable(UtilityFunctions.identity())
                            .ofType(ChatReadBriefcase.class)
                            .filter(briefcase -> briefcase.attrs.badge.equals(to))
                            .map(briefcase -> briefcase.attrs.last)
                            .defaultIfEmpty("0")
                            .flatMap(lastRead -> Observable.from(conversation)
                                .filter(m -> lastRead.compareTo(m.id) < 0));
                    })
                    .take(6)
                    .toList()
                    .timeout(3, TimeUnit.MINUTES)
                    .toBlocking()
                    .last();

                Timber.d("Chat notificaiton loaded, count = %d", messages.size());

                // After the reversal, index 0 is the first candidate for the message that supplies
                // the sender's avatar and the chat target.
                Collections.reverse(messages);
                if (messages.size() == 0) {
                    return true;
                }

                // If the first message was not sent by the other party, the first one in the list
                // that was sent by them is used instead.
                Message lastMsg = messages.get(0);
                if (!lastMsg.entry.fromBadge.id.equals(to)) {
                    for (Message msg : messages) {
                        if (msg.entry.fromBadge.id.equals(to)) {
                            lastMsg = msg;
                            break;
                        }
                    }
                }
                // When every unread message came from the local user, no notification is shown.
                if (!lastMsg.entry.fromBadge.id.equals(to)) {
                    return true;
                }

                // A single message shows its own text; several messages show the plural count
                // instead.
                boolean singleMsg = messages.size() == 1;
                String avatarUrl = Utils.nullIfEmptyString(lastMsg.entry.fromBadge.attrs.icon);

                int size = getResources().getDimensionPixelSize(
                    android.R.dimen.notification_large_icon_width
                );
                Bitmap bitmap = null;
                try {
                    // Picasso's get() loads the image synchronously on this thread. The image is
                    // cropped square, then rounded with a radius of half the large-icon width so
                    // it draws as a circle.
                    bitmap = Picasso.with(this).load(avatarUrl)
                    .transform(new CropSquareTransformation())
                    .transform(new RoundedTransformation(size / 2, 0))
                    .resizeDimen(
                        android.R.dimen.notification_large_icon_width,
                        android.R.dimen.notification_large_icon_width
                    ).get();
                } catch (IOException e) {
                    // a broken link or a network error leaves the letters avatar below
                    Timber.e(e, "can not load avatar %s", avatarUrl);
                }

                // Falls back to a circular letters avatar of the same size when no image was
                // loaded.
                if (bitmap == null) {
                    LettersAvatar avatar = AvatarUtils.getDefaultAvatarForBadge(
                        this, lastMsg.entry.fromBadge
                    );
                    avatar.setSize(getResources().getDimensionPixelSize(
                        android.R.dimen.notification_large_icon_width)
                    );
                    avatar.setShape(LettersAvatar.SHAPE_CIRCLE);
                    bitmap = Utils.drawableToBitmap(avatar);
                }

                Timber.d("icon loaded");

                // Builds the count text, for example the plural string filled with 3 for three
                // messages. It is used as the collapsed text and as the inbox summary.
                String summary = getResources().getQuantityString(
                    R.plurals.d_new_messages, messages.size(), messages.size()
                );
                NotificationCompat.InboxStyle inboxStyle =
                    new NotificationCompat.InboxStyle();
                for (Message m : messages) {
                    inboxStyle.addLine(m.entry.text);
                }
                inboxStyle.setSummaryText(summary);

                boolean soundEnabled = preferences.getBoolean(
                    "SETTINGS_SOUND_ENABLED", true
                );

                // The chat page opens from the recipient's badge toward the sender of the chosen
                // message.
                ChatFragment page = ChatFragment.newInstance(
                    lastMsg.entry.toBadge.id, lastMsg.entry.fromBadge
                );

                Intent intent = ModalEventActivity.intent(
                    this, getString(R.string.builder_app_id), null, page);
                // The request code comes from the conversation id, so each conversation keeps its
                // own PendingIntent, and a new push updates it in place.
                PendingIntent pendingIntent = PendingIntent.getActivity(
                    this, String.valueOf(to).hashCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT
                );

                Timber.d("cooking notification");

                android.app.Notification n = new NotificationCompat.Builder(this)
                    .setContentTitle(title)
                    .setLargeIcon(bitmap)
                    .setSmallIcon(R.drawable.ic_message_statusbar)
                    .setContentText(singleMsg ? message : summary)
                    .setStyle(inboxStyle)
                    .setDefaults(NotificationCompat.DEFAULT_VIBRATE |
                        NotificationCompat.DEFAULT_LIGHTS)
                    .setSound(soundEnabled ? ringtoneUri : null)
                    .setAutoCancel(true)
                    .setContentIntent(pendingIntent)
                    .build();

                // Tagging with `to` keeps one notification per conversation, and a new push
                // replaces it with the refreshed list.
                notificationManager.notify(to, CHAT_NOTIFICATION_ID, n);
                Timber.d("Chat notificaiton for %s", messages.toString());
            } catch (Exception e) {
                Timber.e(e, "message push processing failed");
            }
        }

        return !TextUtils.isEmpty(msgId);
    }
}
