/*
 * Wraps one page of chat messages and its cursor behind the Streamable interface, with a factory
 * for an empty page.
 */
package com.brivivel.android.app.model.chat;

import com.brivivel.android.app.data.Streamable;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of chat messages, newest first.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ChatMessagesResponse implements Streamable<Message> {
    public List<Message> items;
    public String cursor;

    /**
     * Builds a page with a new empty mutable list and cursor "0", for callers that need a non-null
     * result when there are no messages.
     */
    public static ChatMessagesResponse empty() {
        ChatMessagesResponse response = new ChatMessagesResponse();
        response.items = new ArrayList<>();
        response.cursor = "0";
        return response;
    }

    @Override
    public List<Message> getItems() {
        return items;
    }

    @Override
    public String getCursor() {
        return cursor;
    }
}
