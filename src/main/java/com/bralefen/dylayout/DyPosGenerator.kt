package com.bralefen.dylayout

import java.util.TreeSet

/**
 * Hands out link positions: the lowest free one from 1 up (0 is the main seat, given directly by
 * the data center); released positions are given out again.
 */
class DyPosGenerator {
    private val used = TreeSet<Int>()

    /** Frees every position. */
    @Synchronized
    fun reset() {
        used.clear()
    }

    /** Takes the lowest free position. */
    @Synchronized
    fun nextPosition(): Int {
        var p = 1
        while (used.contains(p)) {
            p++
        }
        used.add(p)
        return p
    }

    /** Gives [pos] back. */
    @Synchronized
    fun releasePosition(pos: Int) {
        used.remove(pos)
    }
}
