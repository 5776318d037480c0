package com.bralefen.main.message.chatlist;

/** Posted when the unread notice dots change; isAllDotNewsRead means every notice has been read. */
public class MessageUnReadDotBean {
    public boolean isAllDotNewsRead;

    public MessageUnReadDotBean(boolean isAllDotNewsRead) {
        this.isAllDotNewsRead = isAllDotNewsRead;
    }
}
