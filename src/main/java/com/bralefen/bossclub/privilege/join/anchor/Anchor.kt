/*
 * Holds one anchor's display data and orders anchors with hosts first, then by the order string.
 * Equality and hashing cover all six fields, including the mutable selection flag.
 */
package com.bralefen.bossclub.privilege.join.anchor

class Anchor(
    val uid: String,
    val avatar: String,
    val order: String,
    val isHost: Boolean,
    isSelected: Boolean,
    val name: String
) : Comparable<Anchor> {

    /**
     * Changing this also changes equals and hashCode, so avoid mutating an Anchor while it is a
     * key in a hash set or map.
     */
    var isSelected = isSelected

    override fun compareTo(other: Anchor): Int {
        if (this.isHost) {
            // Two hosts tie at 0, and a host always sorts ahead of a non-host.
            return if (other.isHost) 0 else -1;
        } else if (other.isHost) {
            return 1;
        }
        // Compares strings lexically, so order "10" sorts before "9".
        return this.order.compareTo(other.order)
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other !is Anchor) {
            return false
        }
        return (this.uid == other.uid) && (this.avatar == other.avatar) && (this.order == other.order)
                && (this.isHost == other.isHost) && (this.isSelected == other.isSelected)
                && (this.name == other.name)
    }

    override fun hashCode(): Int {
        var result = uid.hashCode()
        result = 31 * result + avatar.hashCode()
        result = 31 * result + order.hashCode()
        result = 31 * result + (if (isHost) 1 else 0)
        result = 31 * result + (if (isSelected) 1 else 0)
        result = 31 * result + name.hashCode()
        return result
    }

    override fun toString(): String {
        return "Anchor(uid=$uid, avatar=$avatar, order=$order, isHost=$isHost, selected=$isSelected, name=$name)"
    }
}
