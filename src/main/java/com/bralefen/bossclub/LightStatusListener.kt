package com.bralefen.bossclub

/**
 * Hears the viewer's boss club state in the current room, as BossClubManager learns it: member,
 * light on, and whether the viewer is the anchor.
 */
interface LightStatusListener {
    fun onLightStatusChanged(isMember: Boolean, isLightOn: Boolean, isAuthor: Boolean)
}
