package com.bralefen.giftnew;

/**
 * Where the gift panel is shown: the private chat (PLATFORM_IM, 4, its own layouts) or a room
 * (PLATFORM_ROOM). The chat screen enters on show/resume and exits on destroy, which gives back
 * the platform that was current before.
 */
public class GiftViewPlatFromState {

    public static final int PLATFORM_ROOM = 0;
    public static final int PLATFORM_IM = 4;

    public static volatile int currentPlatform = PLATFORM_ROOM;
    private static int before = PLATFORM_ROOM;

    public static synchronized void enter() {
        if (currentPlatform != PLATFORM_IM) {
            before = currentPlatform;
        }
        currentPlatform = PLATFORM_IM;
    }

    public static synchronized void exit() {
        currentPlatform = before;
    }
}
