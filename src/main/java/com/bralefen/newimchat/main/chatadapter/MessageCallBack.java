/*
 * Notified with a message's long key once that message is acknowledged.
 */
package com.bralefen.newimchat.main.chatadapter;

public interface MessageCallBack {
    void onMessageAcked(long key);
}
