package com.bralefen.bean.event;

/**
 * Posted when the message list gains or loses its selected (checked) messages.
 */
public class HasSelectedMsgChangedBean {

    public boolean hasSelectedMsg;

    public HasSelectedMsgChangedBean(boolean hasSelectedMsg) {
        this.hasSelectedMsg = hasSelectedMsg;
    }
}
