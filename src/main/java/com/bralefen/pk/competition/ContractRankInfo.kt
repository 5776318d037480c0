/*
 * Carries one contract's rank details in a single data class whose fields are all nullable.
 */
package com.bralefen.pk.competition

data class ContractRankInfo(val pos: String?, val base_pos: Int?, val score: Int?, val badge_id: Int?, val badge: String?, val total_count: Float?, val have_count: Float?, val rank_url: String?, val scroll_play: List<BattleReportBoardItemContent>?)
