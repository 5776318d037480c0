package com.bralefen.bossclub.privilege.join

/**
 * Remembers which anchor was chosen in each room when joining a boss club.
 */
interface SelectedAnchorHelper {
    fun getAnchorId(roomId: String): String?

    fun setAnchorId(roomId: String, anchorId: String)
}
