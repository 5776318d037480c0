package com.bralefen.bean.event;

/**
 * Posted when the signed-in account changes: type 1 tells modules to reset for the new account, 2 that the switch has finished.
 */
public class SwitchAccountEvent {

    public int type;

    public SwitchAccountEvent(int type) {
        this.type = type;
    }
}
