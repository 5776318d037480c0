package com.bralefen.pk.competition

import com.bralefen.battle.BattleReportBoard

/**
 * The battle report board as a viewer sees it: it shows with the room and hides when the room
 * asks.
 */
class WatchBattleReportBoardManager(contract: BattleReportBoardManagerContract) : BattleReportBoardManager(contract) {

    override fun showView() {
        updateVisibility(true)
    }

    override fun hideView() {
        updateVisibility(false)
    }

    override fun restoreView() {
        if (contract?.isActivityFinishing() != true) {
            updateVisibility(true)
        }
    }

    override fun forceShowView() {
        updateVisibility(true)
    }

    private var authorId: String? = null
    private var board: BattleReportBoard? = null

    /** The anchor whose board shows: another anchor's board is dropped. */
    fun setAuthorId(uid: String?) {
        if (uid != authorId) {
            board = null
            update()
        }
        authorId = uid
    }

    fun setData(board: BattleReportBoard?) {
        this.board = board
    }

    /** Shows the board's data, or hides the board without any. */
    fun update() {
        showBoard(board)
    }
}
