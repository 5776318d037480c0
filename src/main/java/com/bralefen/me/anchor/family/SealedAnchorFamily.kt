/*
 * Models the three kinds of row in the anchor family list: a data-less tips row, a family with its
 * boss, and an agent with a level.
 */
package com.bralefen.me.anchor.family

sealed class SealedAnchorFamily {

    object Tips : SealedAnchorFamily()

    data class Family(
            val familyId: String,
            val logo: String,
            val familyName: String,
            val bossName: String,
    ) : SealedAnchorFamily()

    data class Agent(
            val avatar: String,
            val name: String,
            val level: Int,
            val uid: String,
    ) : SealedAnchorFamily()
}
