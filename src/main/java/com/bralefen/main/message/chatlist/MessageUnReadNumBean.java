package com.bralefen.main.message.chatlist;

/** Posted when the unread chat number changes; isChatAllRead means every chat has been read. */
public class MessageUnReadNumBean {
    public boolean isChatAllRead;

    public MessageUnReadNumBean(boolean isChatAllRead) {
        this.isChatAllRead = isChatAllRead;
    }
}
