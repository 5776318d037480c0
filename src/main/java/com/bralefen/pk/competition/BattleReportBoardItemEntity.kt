/*
 * Holds one board entry as nullable fields: activity identity, jump target, styling, sort order,
 * visibility and recommend flags, and its content pieces.
 */
package com.bralefen.pk.competition

data class BattleReportBoardItemEntity(
        val activity_name: String?,
        val activity_id: String?, //服务端id 活动id
        val jump_url: String?,  //跳转页
        val icon: String?,
        val banner_info: String?,
        val font_color: String?,
        val sort: Int?,
        val show_this: Boolean?,    //是否显示本条数据
        val is_recommend: Boolean?, //是否推荐
        val content_list: List<BattleReportBoardItemContent>?

)
