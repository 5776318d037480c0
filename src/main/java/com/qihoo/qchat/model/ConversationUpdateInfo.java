package com.qihoo.qchat.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Changes collected for one conversation while a batch of messages is handled: the newest message
 * seen, how much the unread and @-me counts move, and the group notices of the batch. The
 * conversation manager applies it to the stored row in one update.
 */
public class ConversationUpdateInfo {
    private final long conversationId;
    private Message lastMsg;
    private int unreadDelta;
    private int atMeDelta;
    private final List<Message> notices = new ArrayList<Message>();

    public ConversationUpdateInfo(long conversationId) {
        this.conversationId = conversationId;
    }

    public long getConversationId() {
        return conversationId;
    }

    /**
     * Keeps the message as last unless one already kept is newer; a message with the same time
     * replaces it, so a recall notice that took its original's time takes its place.
     */
    public void updateLastMsg(Message message) {
        if (message == null) {
            return;
        }
        if (lastMsg == null || message.getMsgTime() >= lastMsg.getMsgTime()) {
            lastMsg = message;
        }
    }

    public Message getLastMsg() {
        return lastMsg;
    }

    public void incUnreadCount() {
        unreadDelta++;
    }

    public void decUnReadCount() {
        unreadDelta--;
    }

    public int getUnreadDelta() {
        return unreadDelta;
    }

    public void incAtMeCount() {
        atMeDelta++;
    }

    public void decAtMeCount() {
        atMeDelta--;
    }

    public int getAtMeDelta() {
        return atMeDelta;
    }

    public void addNotice(Message message) {
        if (message != null) {
            notices.add(message);
        }
    }

    public List<Message> getNotices() {
        return notices;
    }
}
