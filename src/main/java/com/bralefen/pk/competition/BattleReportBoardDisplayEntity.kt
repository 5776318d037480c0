/*
 * Holds one board's display data on top of BaseStoreData. all_task defaults to null when it is not
 * passed.
 */
package com.bralefen.pk.competition

import android.annotation.SuppressLint

import com.bralefen.bean.feed.BaseStoreData

/**
 * Silences the lint check for a Parcelable class that declares no CREATOR.
 */
@SuppressLint("ParcelCreator")
data class BattleReportBoardDisplayEntity(
    val activity_name: String?,
    val activity_id: String?,
    val jump_url: String?,
    val live_image: String?,
    val select_image: String?,
    val font_color: String?,
    val font_content: String?,
    val rank_max: String?,
    val sort: Int?,
    val id: Int?,
    val rank_info: ContractRankInfo?,
    val show_this: Boolean?,
    val banner_info: String?,
    val scroll_play: List<BattleReportBoardItemContent>?,
    val all_task: List<BattleFansGroupTask>? = null
) : BaseStoreData() {

    /**
     * True only when all_task is non-null and not empty, so both null and an empty list give
     * false.
     */
    fun hasTask() = all_task?.isNotEmpty() == true

}
