package com.brivivel.android.app.providers;

/**
 * State of a message sent from this device.
 */
public enum MessageStatus {
    sending,
    error
}
