/*
 * Receives batches of new messages; FilterType chooses which conversation kind a registration
 * covers.
 */
package com.qihoo.qchat.chat;

import com.qihoo.qchat.model.Message;

import java.util.List;

public interface NewMessageListener {

    enum FilterType {
        Chat,
        Group,
        System,
        Any
    }

    void onReceived(List<Message> messages);
}
