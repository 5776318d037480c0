/*
 * Holds one selectable wish entry and orders entries for display. Heartbeat entries (blank or "0"
 * gift id) come first, then selected ones, then lower index; for example, an unselected heartbeat
 * sorts before a selected gift.
 */
package com.bralefen.bossclub.wish.my.modify

data class WishItem(
    val giftId: String,
    val defaultCount: Long,
    val icon: String,
    val desc: String,
    var selected: Boolean,
    val max: Long,
    val min: Long,
    val step: Long,
    var selectedCount: Long,
    val index: Int
) : Comparable<WishItem> {
    val isHeartBeat = giftId.isBlank() || giftId == "0"
    val type = if (isHeartBeat) "HeartBeatValue" else "GiftWish"

    override fun compareTo(other: WishItem): Int = when {
        this.isHeartBeat xor other.isHeartBeat -> if (this.isHeartBeat) -1 else 1
        this.selected xor other.selected -> if (this.selected) -1 else 1
        else -> this.index.compareTo(other.index)
    }
}
