package com.bralefen.pk.competition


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
}
