/*
 * Pairs a nullable integer type with nullable text content.
 */
package com.bralefen.pk.competition

data class BattleReportBoardItemContent(
        val type: Int?,
        val content: String?
)
