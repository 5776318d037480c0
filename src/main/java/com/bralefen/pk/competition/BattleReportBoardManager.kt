package com.bralefen.pk.competition

import android.content.Context
import android.view.View
import com.bralefen.battle.BattleReportBoard
import com.bralefen.battle.BattleReportBoardView
import com.bralefen.live.LiveViewBlinker
import com.bralefen.utils.JumpUtils

/**
 * The battle report board of a live room: it owns the board view and the use case that loads
 * reports, shows and hides the view, and opens a battle room. Hosts and viewers extend it with
 * what their room does on taps.
 */
abstract class BattleReportBoardManager(protected val contract: BattleReportBoardManagerContract?) : LiveViewBlinker {

    /** The screen the board lives on. */
    interface BattleReportBoardManagerContract {
        fun isActivityFinishing(): Boolean
    }

    /** The live the board reports on. */
    interface LiveInfoAware {
        fun getUid(): String?
        fun getLiveId(): String?
        fun getAnchorUid(): String?
    }

    protected val useCase = BattleReportBoardUseCase()
    protected lateinit var liveInfoAware: LiveInfoAware
    protected lateinit var battleReportBoardView: BattleReportBoardView
    /** Whether the room's layout lets the board show at all. */
    var visible = true

    fun bindLiveInfo(info: LiveInfoAware) {
        liveInfoAware = info
    }

    open fun bindBoardView(boardView: BattleReportBoardView?) {
        if (boardView != null) {
            battleReportBoardView = boardView
        }
    }

    /** Binds the board's data to its view and shows it only with data. */
    protected fun showBoard(board: BattleReportBoard?) {
        if (::battleReportBoardView.isInitialized) {
            battleReportBoardView.bindBoard(board)
        }
        updateVisibility(board != null)
    }

    /** Shows the board when asked and allowed (setVisible), hides it otherwise. */
    protected fun updateVisibility(show: Boolean) {
        if (::battleReportBoardView.isInitialized) {
            battleReportBoardView.visibility = if (show && visible) View.VISIBLE else View.GONE
        }
    }

    /** Opens the battle room page of the live. */
    protected fun openBattleRoom(uid: String, liveId: String, fromBoard: Boolean, url: String?) {
        if (!::battleReportBoardView.isInitialized || url.isNullOrEmpty()) {
            return
        }
        val context: Context = battleReportBoardView.context
        val h5Inner = JumpUtils.H5Inner.newInstance(url)
        h5Inner.setUid(uid)
        h5Inner.setLiveId(liveId)
        h5Inner.start(context)
    }

    fun hide() {
        updateVisibility(false)
    }

    open fun release() {
        hide()
    }

    fun destroy() {
        release()
    }
}
