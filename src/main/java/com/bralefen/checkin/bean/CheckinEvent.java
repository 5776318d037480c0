package com.bralefen.checkin.bean;

/**
 * Asks the main screen to offer the daily check-in; type 1: after leaving a live room.
 */
public class CheckinEvent {

    public final int type;

    public CheckinEvent(int type) {
        this.type = type;
    }
}
