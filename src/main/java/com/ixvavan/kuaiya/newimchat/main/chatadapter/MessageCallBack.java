/*
 * Callback that reports a message acknowledgement by its row id.
 */
package com.ixvavan.kuaiya.newimchat.main.chatadapter;

public interface MessageCallBack {
    void onMessageAck(long rowId);
}
