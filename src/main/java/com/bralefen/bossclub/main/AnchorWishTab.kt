/*
 * Holds a room and a source string as one tab of the club screens. Equality, hash and text form
 * use exactly those two values, so two tabs with the same room and source compare equal.
 */
package com.bralefen.bossclub.main

class AnchorWishTab(val roomInfo: RoomInfo, val source: String) : BossClubTabs() {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is AnchorWishTab) return false

        if (roomInfo != other.roomInfo) return false
        if (source != other.source) return false

        return true
    }

    override fun hashCode(): Int {
        var result = roomInfo.hashCode()
        result = 31 * result + source.hashCode()
        return result
    }

    override fun toString(): String {
        return "AnchorWishTab(roomInfo=$roomInfo, source=$source)"
    }
}
