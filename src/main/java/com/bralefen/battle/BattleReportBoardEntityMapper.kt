package com.bralefen.battle

import com.bralefen.pk.competition.BattleReportBoardDisplayEntity
import com.bralefen.pk.competition.BattleReportBoardEntity
import com.bralefen.pk.competition.BattleReportBoardItemEntity

/** The report of an activity as its board shows it; the PK activity (BATTLE_BOARD_PK) gives a PKBoard. */
fun BattleReportBoardDisplayEntity.toBattleReportBoard(): BattleReportBoard {
    val lines = scroll_play ?: emptyList()
    return if (activity_id == BattleReportBoardEntity.BATTLE_BOARD_PK) {
        PKBoard(activity_id, activity_name, live_image, font_color, font_content, jump_url, lines)
    } else {
        BattleBoard(activity_id, activity_name, live_image, font_color, font_content, jump_url, lines)
    }
}

/** A list entry of the anchor's activities; the one the server marks show_this starts selected. */
fun BattleReportBoardItemEntity.toBattleReportBoardItem(): BattleItem {
    val item = BattleItem(activity_id, activity_name, icon, is_recommend == true)
    item.setSelected(show_this == true)
    return item
}
