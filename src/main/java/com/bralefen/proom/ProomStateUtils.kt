package com.bralefen.proom

/**
 * Reads a seat's state value (the seat's "video" prop): 0 is an audio seat, any other a video
 * seat; a seat with a state above 0 holds a linked user.
 */
object ProomStateUtils {
    @JvmStatic
    fun isVideoMode(state: Int): Boolean = state != 0

    @JvmStatic
    fun isLinked(state: Int): Boolean = state > 0
}
