package com.qihoo.pushsdk.tag;

import com.qihoo.pushsdk.message.PushMessage2;

/** Keeps the requests that wait for an answer, each failing through its callback when its time runs out. */
public interface EventDispatcher {
    void addEvent(PushTag pushTag);

    /** Drops the waiting requests with this tag (their answer came). */
    void removeEvent(String tag);

    void addMessageEvent(PushMessage2 message);

    void clearEvents();
}
