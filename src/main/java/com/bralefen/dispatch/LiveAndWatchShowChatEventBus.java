package com.bralefen.dispatch;

/** Asks the live or watch screen to open the private chat with a user (uid). */
public class LiveAndWatchShowChatEventBus {

    public final String uid;

    public LiveAndWatchShowChatEventBus(String uid) {
        this.uid = uid;
    }
}
