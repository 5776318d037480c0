package com.bralefen.imchat.api;

import com.bralefen.imchat.bean.ContactBean;
import com.bralefen.imchat.bean.MessageBean;

import java.util.List;

/**
 * Message store of the private chats as the receiving and sharing code sees it: look up a message
 * by its server id, save a message, list the recent conversations. The data lives in ImApi.
 */
public class MsgManager {
    private static final MsgManager INSTANCE = new MsgManager();

    public static MsgManager getInstance() {
        return INSTANCE;
    }

    /** The stored message with this server message id; null when there is none. */
    public MessageBean getMessageById(String messageId) {
        return ImApi.getInstance().findMessageByMessageId(messageId);
    }

    /** Stores a message in its conversation; null when it was a repeat and nothing was stored. */
    public MessageBean saveMessage(MessageBean message) {
        return ImApi.getInstance().saveMessage(message);
    }

    /** The conversations, the latest message first. */
    public List<ContactBean> getRecentContacts() {
        return ImApi.getInstance().getRecentContacts();
    }
}
