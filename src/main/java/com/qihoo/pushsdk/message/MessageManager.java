package com.qihoo.pushsdk.message;

import java.util.HashSet;
import java.util.Set;

/**
 * The ids of the messages handed to the app on the current connection, so that a message the
 * server sends again (its ack was lost) reaches the app once; a new connection starts afresh.
 */
public class MessageManager {
    private static final MessageManager sInstance = new MessageManager();

    private final Set<Long> delivered = new HashSet<>();

    public static MessageManager getInstance() {
        return sInstance;
    }

    public synchronized void refresh() {
        delivered.clear();
    }

    /** true the first time an id is seen since the last refresh. */
    public synchronized boolean markDelivered(long messageId) {
        return delivered.add(messageId);
    }
}
