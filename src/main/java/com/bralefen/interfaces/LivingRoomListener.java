package com.bralefen.interfaces;

/**
 * Asked by the chat windows opened over a live room before they play sound.
 */
public interface LivingRoomListener {

    /** The user is broadcasting in this room. */
    default boolean isLiving() {
        return false;
    }

    /** Whether a chat voice message may play now; not while broadcasting. */
    default boolean canPlayAudio() {
        return !isLiving();
    }
}
