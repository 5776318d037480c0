package com.bralefen.imchat.api;

import android.os.Parcel;

import com.bralefen.imchat.bean.ContactBean;
import com.bralefen.imchat.bean.MessageBean;

import java.util.ArrayList;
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

    /**
     * The conversations, the latest message first: each a copy, as a read from the store gives
     * (the contact list marks these "*" for its recent section, and the saved ones keep their letter).
     */
    public List<ContactBean> getRecentContacts() {
        List<ContactBean> copies = new ArrayList<>();
        for (ContactBean contact : ImApi.getInstance().getRecentContacts()) {
            Parcel parcel = Parcel.obtain();
            contact.writeToParcel(parcel, 0);
            parcel.setDataPosition(0);
            copies.add(ContactBean.CREATOR.createFromParcel(parcel));
            parcel.recycle();
        }
        return copies;
    }
}
