package com.brivivel.android.app.data;

/**
 * Anything that carries a server id.
 */
public interface Identifiable {
    String getId();
}
