package com.bralefen.imchat.model;

/**
 * Posted on the event bus when an image message finished uploading: the message id and the url
 * JSON of its thumbnail (urlJson) and original (urlJson1).
 */
public class ChatImageMgUpdateBean {
    public int messgeID;
    public String urlJson;
    public String urlJson1;

    public ChatImageMgUpdateBean(int messgeID, String urlJson, String urlJson1) {
        this.messgeID = messgeID;
        this.urlJson = urlJson;
        this.urlJson1 = urlJson1;
    }
}
