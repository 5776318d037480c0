package com.bralefen.bossclub

/**
 * Told by BossClubManager each time the room's boss club membership result arrives: whether the
 * user is the club's anchor, has lit the club up, and is a member.
 */
interface IsClubAuchorState {
    fun onStateChanged(isAuthor: Boolean, isLightOn: Boolean, isMember: Boolean)
}
