package com.bralefen.battle

import com.bralefen.pk.competition.BattleReportBoardItemContent

/**
 * The battle report a live room shows on its board: the activity's name, its picture, the text
 * lines that scroll through it and the page a tap opens. A PK battle is a PKBoard, any other
 * activity a BattleBoard; both carry the activity id.
 */
open class BattleReportBoard(
        private val id: String?,
        val name: String?,
        val image: String?,
        val fontColor: String?,
        val content: String?,
        val jumpUrl: String?,
        val lines: List<BattleReportBoardItemContent>
) {
    fun getId(): String? = id
}

class PKBoard(id: String?, name: String?, image: String?, fontColor: String?, content: String?, jumpUrl: String?,
              lines: List<BattleReportBoardItemContent>) : BattleReportBoard(id, name, image, fontColor, content, jumpUrl, lines)

class BattleBoard(id: String?, name: String?, image: String?, fontColor: String?, content: String?, jumpUrl: String?,
                  lines: List<BattleReportBoardItemContent>) : BattleReportBoard(id, name, image, fontColor, content, jumpUrl, lines)
