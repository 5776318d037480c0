package com.bralefen.proom

import java.util.TreeSet

/**
 * Hands out the position of each user in a room: the lowest released position first, else the
 * next new one (0, 1, 2 ...).
 */
class PosGenerater {
    private val released = TreeSet<Int>()
    private var next = 0

    fun nextPosition(): Int = released.pollFirst() ?: next++

    fun releasePosition(position: Int) {
        if (position in 0 until next) {
            released.add(position)
        }
    }

    fun reset() {
        released.clear()
        next = 0
    }
}
