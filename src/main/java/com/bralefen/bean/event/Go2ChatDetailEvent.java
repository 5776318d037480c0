package com.bralefen.bean.event;

/**
 * Asks the message list to open the chat with the given user.
 */
public class Go2ChatDetailEvent {

    public String uid;

    public Go2ChatDetailEvent(String uid) {
        this.uid = uid;
    }
}
