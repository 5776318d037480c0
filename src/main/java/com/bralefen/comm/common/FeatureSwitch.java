package com.bralefen.comm.common;

/**
 * Switches of the chat-room client that the app config sets at start: which chat messages are
 * pulled over http (a bit mask), and how many lost messages one pull may fetch.
 */
public class FeatureSwitch {

    private static volatile int chatPullSwitch;
    private static volatile int pullMissMaxValue;

    public static void setChatPullSwitch(int value) {
        chatPullSwitch = value;
    }

    public static int getChatPullSwitch() {
        return chatPullSwitch;
    }

    public static void setPullMissMaxValue(int value) {
        pullMissMaxValue = value;
    }

    public static int getPullMissMaxValue() {
        return pullMissMaxValue;
    }
}
