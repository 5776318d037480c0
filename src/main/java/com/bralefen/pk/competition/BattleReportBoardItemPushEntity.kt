/*
 * Wraps a display entity with a version number that defaults to zero.
 */
package com.bralefen.pk.competition

data class BattleReportBoardItemPushEntity(
        val info: BattleReportBoardDisplayEntity?,
        val version: Long = 0
)
