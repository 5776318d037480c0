/*
 * Callback receiving one message each time a deletion is reported.
 */
package com.qihoo.qchat.chat;

import com.qihoo.qchat.model.Message;

/**
 * 删除消息监听器。
 */

public interface DeleteMessageListener {
    void onDeleteReceived(Message message);
}
