/*
 * Callback invoked with one message each time a recall arrives.
 */
package com.qihoo.qchat.chat;

import com.qihoo.qchat.model.Message;

public interface RecallMessageListener {
    void onRecallReceived(Message message);
}
