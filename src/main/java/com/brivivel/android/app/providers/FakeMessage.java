package com.brivivel.android.app.providers;

import com.brivivel.android.app.model.chat.Message;
import com.brivivel.android.app.model.profile.Badge;

import java.util.Date;

/**
 * A message sent from this device, shown until the server's copy arrives; its id is the server's
 * once the send succeeded.
 */
public class FakeMessage extends Message {

    public MessageStatus status = MessageStatus.sending;

    public FakeMessage(String text, Badge myBadge) {
        entry = new Entry();
        entry.text = text;
        entry.fromBadge = myBadge;
        entry.createdAt = new Date();
    }
}
