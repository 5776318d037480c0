package com.bralefen.imchat.ui.bean;

/**
 * Event: open the private chat with userId as a dialog over the current screen; source says
 * where the request came from.
 */
public class ShowImChatDialogEventBusBean {

    public String userId;
    public String source;

    public ShowImChatDialogEventBusBean(String userId, String source) {
        this.userId = userId;
        this.source = source;
    }
}
