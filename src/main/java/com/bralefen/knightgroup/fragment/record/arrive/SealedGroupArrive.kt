/*
 * A sealed record type whose one case is a single group arrival; maxAvatarCount caps the avatar
 * slots its view holder fills.
 */
package com.bralefen.knightgroup.fragment.record.arrive

sealed class SealedGroupArrive {
    abstract val id: Int

    data class GroupArrive(
        override val id: Int,
        val anchor: String,
        val sponsor: String?,
        val participator: List<String>,
        val success: Boolean, val dateStr: String,
        val roomType: String
    ) : SealedGroupArrive() {
        companion object {
            val maxAvatarCount = 5
        }
    }


}
