package com.bralefen.bean.event;

/**
 * Asks the chat input to take back the text of a message the user recalled, to edit it again.
 */
public class RecallReeditBean {

    public String text;
    public String content;

    public RecallReeditBean(String text) {
        this.text = text;
        this.content = text;
    }
}
