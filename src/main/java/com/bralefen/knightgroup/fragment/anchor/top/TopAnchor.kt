/*
 * Anchor in a ranked slot. The index is its 1-based slot number, and the id comes from the uid's
 * hash code.
 */
package com.bralefen.knightgroup.fragment.anchor.top

data class TopAnchor(
    val index: Int,
    val avatar: String,
    val name: String,
    val uid: String
) : SealedAnchor() {

    override fun withIndex(index: Int): SealedAnchor {
        return copy(
            index = index
        )
    }

    override val id: Long
        get() = uid.hashCode().toLong()
}
