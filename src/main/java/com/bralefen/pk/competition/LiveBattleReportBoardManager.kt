/*
 * Runs the battle-report board during a live session. Clicking the board view opens or closes a
 * list dialog, and each time the dialog opens it loads the battle items again. Picking an item
 * either switches the board to that battle's report or opens a battle room, a fans-group dialog or
 * an H5 page. battleItems caches the last loaded list, and markSelected and onSelectClick keep
 * each item's selected flag in step with the dialog. The dialog is created lazily and dropped by
 * release.
 */
package com.bralefen.pk.competition

import android.content.Context
import android.text.TextUtils
import android.view.View
import androidx.fragment.app.FragmentActivity
import com.bralefen.battle.BattleBoard
import com.bralefen.battle.BattleItem
import com.bralefen.battle.BattleItemView
import com.bralefen.battle.BattleItemViewListener
import com.bralefen.battle.BattleListDialog
import com.bralefen.battle.BattleReportBoard
import com.bralefen.battle.BattleReportBoardView
import com.bralefen.battle.PKBoard
import com.bralefen.detail.refactor.LiveStateListener
import com.bralefen.fansgroup.FansGroupDialogFragment
import com.bralefen.kotlin.Either
import com.bralefen.kotlin.Failure
import com.bralefen.live.LiveViewBlinker
import com.bralefen.statistics.EventAgentWrapper
import com.bralefen.utils.JumpUtils
import com.bralefen.utils.ToastUtils
import com.ixvavan.kuaiya.R

class LiveBattleReportBoardManager(iLive: LiveStateListener,
                                   contract: BattleReportBoardManager.BattleReportBoardManagerContract,
                                   iLiveInfo: BattleReportBoardManager.LiveInfoAware) : BattleReportBoardManager(contract),
        BattleItemViewListener, LiveViewBlinker {


    /**
     * Reports the result of loadBattleItems; onLoaded may receive null when the use case returns
     * no list.
     */
    interface LoadBattleListCallback {
        fun onLoadFailed()
        fun onLoaded(played: List<BattleItem>?)
    }

    /**
     * Assigned once in init from iLive; refreshWhenIdle and restoreView read its flags to decide
     * whether the board may be hidden.
     */
    private val liveState: LiveStateListener
    /**
     * Created on the first toggleListDialog call and set to null by release, so every access uses
     * a null-safe call.
     */
    private var listDialog: BattleListDialog? = null
    /**
     * Holds the list from the last successful load and stays null until then; the selection
     * handlers return early while it is null.
     */
    private var battleItems: List<BattleItem>? = null
    /**
     * Set to the loaded entity, or to null when that load fails; results that arrive while the
     * activity is finishing are ignored.
     */
    private var boardEntity: BattleReportBoardEntity? = null

    /**
     * Hides the board only when no flag holds: with isLandscape true it returns and the board
     * stays as it is.
     */
    private fun refreshWhenIdle() {
        if (liveState.isAdmin || liveState.isConnected ||
                liveState.isMuted || liveState.isLandscape) {
            return
        }
        updateVisibility(false)
    }

    init {
        this.liveState = iLive
        bindLiveInfo(iLiveInfo)
    }


    /**
     * Returns without calling the callback when item is null. On success the callback runs before
     * the view is rebound, so the caller sees the result first.
     */
    private fun switchBoard(item: BattleItem?, callback: ((Either<Failure, Any>) -> Any?)?) {
        if (item == null) {
            return
        }
        var uid = ""
        liveInfoAware?.let {
            uid = it.getUid() ?: ""
        }
        useCase.loadBattleReport(uid, item.getBattleId()) { either ->
            either.fold(
                    {
                        callback?.invoke(Either.Left(it))
                    },
                    {
                        callback?.invoke(Either.Right(it))
                        battleReportBoardView?.bindBoard(it)
                    })
        }
    }

    /**
     * When the dialog is absent or hidden, it creates the dialog if needed, shows it and reloads
     * the list; otherwise it dismisses it. The retry listener shows the loading state before
     * reloading.
     */
    private fun toggleListDialog(context: Context) {
        val dlg = listDialog
        if (dlg == null || !dlg.isShowing) {
            if (listDialog == null) {
                listDialog = BattleListDialog(context, R.style.BattleListDialogTheme, this, View.OnClickListener {
                    listDialog?.showLoading()
                    refreshBattleList()
                })
            }
            listDialog?.showDialog(true)
            refreshBattleList()
        } else {
            dlg.dismiss()
        }
    }

    /**
     * Both listeners drop their results once the activity is finishing, so neither the dialog nor
     * the entity is touched afterwards.
     */
    private fun loadBattleItems(callback: LoadBattleListCallback) {
        val listener: (Either<Failure, List<BattleItem>?>) -> Unit = { either ->
            if (contract != null && !contract.isActivityFinishing()) {
                either.fold(
                        { callback.onLoadFailed() },
                        { callback.onLoaded(it) })
            }
        }
        val finalListener: (Either<Failure, BattleReportBoardEntity?>) -> Unit = { either ->
            if (contract != null && !contract.isActivityFinishing()) {
                either.fold({ boardEntity = null }, { boardEntity = it })
            }
        }
        var uid = ""
        liveInfoAware.let {
            uid = it.getUid() ?: ""
        }
        useCase.loadBattleReportBoardItems(listener, finalListener, uid)
    }

    /**
     * On failure the dialog shows its failed state. On success the list is always cached but
     * pushed to the dialog only while the dialog is showing.
     */
    private fun refreshBattleList() {
        loadBattleItems(object : LoadBattleListCallback {
            override fun onLoadFailed() {
                listDialog?.showLoadFailed()
            }

            override fun onLoaded(played: List<BattleItem>?) {
                battleItems = played
                val dlg = listDialog
                if (dlg != null && dlg.isShowing) {
                    listDialog?.setBattleItems(played)
                }
            }
        })
    }

    /**
     * Each click logs the event and then toggles the list dialog.
     */
    override fun bindBoardView(boardView: BattleReportBoardView?) {
        super.bindBoardView(boardView)
        boardView?.let {
            it.setOnClickListener {
                //数据收集
                EventAgentWrapper.onEvent(it.context, "zhanbao_anchor_click")

                toggleListDialog(it.context)
            }
        }
    }

    /**
     * Public version of the switch: it takes uid and battleId directly and does not check any
     * item.
     */
    fun switchBoard(uid: String, battleId: String,
                    callback: ((Either<Failure, BattleReportBoard>) -> Any?)?) {
        useCase.loadBattleReport(uid, battleId) { either ->
            either.fold(
                    {
                        callback?.invoke(Either.Left(it))
                    },
                    {
                        callback?.invoke(Either.Right(it))
                        battleReportBoardView?.bindBoard(it)
                    })
        }
    }

    /**
     * Marks as selected each item whose id equals the board's id. For example, if the board's id
     * is "7", only items with id "7" are selected. For any other board type battleId stays null,
     * and TextUtils.equals matches only items whose id is also null.
     */
    fun markSelected(select: BattleReportBoard) {
        val items = battleItems ?: return
        var battleId: String? = null
        when (select) {
            is PKBoard -> {
                battleId = select.getId()
            }
            is BattleBoard -> {
                battleId = select.getId()
            }
        }
        items.forEach {
            it.setSelected(TextUtils.equals(it.getId(), battleId))
        }
        val dlg = listDialog
        if (dlg != null && dlg.isShowing) {
            listDialog?.setBattleItems(battleItems)
        }
    }

    override fun hideView() {
        refreshWhenIdle()
    }

    /**
     * Ignores items that are not in the cached list or are already selected.
     */
    override fun onSelectClick(item: BattleItem?, battleItemView: BattleItemView) {
        val items = battleItems
        if (items == null || !items.contains(item)) {
            return
        }
        if (item != null && item.isSelected()) {
            return
        }
        // Records the first item that was selected, and its index, before the asynchronous switch,
        // so that the success branch can clear it.
        var selected: BattleItem? = null
        var selectedPos = -1
        for (i in 0 until items.size) {
            val it = items[i]
            if (it.isSelected()) {
                selected = it
                selectedPos = i
                break
            }
        }
        val finalSelected = selected
        val finalSelectedPos = selectedPos
        EventAgentWrapper.onEvent(battleItemView.context, "zhanbaolist_butter_click")
        switchBoard(item) {
            it.fold(
                    {
                        val context = battleItemView.context
                        // An expired battle also reloads the list and shows the failure's own
                        // message; any other failure shows a generic toast.
                        if (it is BattleExpireFailure) {
                            refreshBattleList()
                            ToastUtils.showToast(context, it.getToastMessage(), false)
                        } else {
                            ToastUtils.showToast(battleItemView.context, "活动切换失败,请重试", false)
                        }
                    },
                    {
                        // Clears the old selection in both the model and the dialog, marks the new
                        // item, then closes the dialog.
                        finalSelected?.setSelected(false)
                        listDialog?.setItemSelected(finalSelectedPos, false)

                        item?.setSelected(true)
                        battleItemView.updateSelectState(true)

                        ToastUtils.showToast(battleItemView.context, "活动切换成功", false)

                        listDialog?.dismiss()
                    }
            )
        }
    }

    override fun showView() {
        updateVisibility(true)
    }

    /**
     * Returns when isValid, isMuted or isLandscape holds. Otherwise refreshWhenIdle applies its
     * own checks (admin, connected, muted, landscape) before hiding.
     */
    override fun restoreView() {
        if (liveState.isValid || liveState.isMuted || liveState.isLandscape) {
            return
        }
        refreshWhenIdle()
    }

    override fun forceShowView() {
        updateVisibility(true)
    }

    /**
     * Chooses the route by item kind, and every branch closes the list dialog. Missing uid, liveId
     * and url values become empty strings.
     */
    override fun onItemClick(item: BattleItem?, battleItemView: BattleItemView) {
        if (item != null && item.isBattleRoom()) {
            var uid = ""
            liveInfoAware?.let {
                uid = it.getUid() ?: ""
            }
            var liveId = ""
            liveInfoAware?.let { liveId = it.getLiveId() ?: "" }
            openBattleRoom(uid, liveId, true, item.getUrl())
            dismissListDialog()
        } else if (item != null && item.isFansGroup()) {
            // The fans-group dialog needs a FragmentActivity context; without one it is skipped,
            // but the list dialog is still dismissed.
            val fragmentActivity = battleReportBoardView.context as? FragmentActivity
            if (fragmentActivity != null) {
                var anchorUid = ""
                liveInfoAware?.let { anchorUid = it.getAnchorUid() ?: "" }
                FansGroupDialogFragment.showDialog(fragmentActivity, anchorUid, 0)
            }
            dismissListDialog()
        } else {
            val url = item?.getUrl() ?: ""
            val h5Inner = JumpUtils.H5Inner.newInstance(url)
            h5Inner.setUid(liveInfoAware?.getUid() ?: "")
            h5Inner.setLiveId(liveInfoAware?.getLiveId() ?: "")
            h5Inner.start(battleItemView.context)
            dismissListDialog()
        }
    }

    override fun release() {
        super.release()
        // Closes the dialog and drops its reference so the next open creates a new one.
        listDialog?.dismiss()
        listDialog = null
    }


    fun dismissListDialog() {
        listDialog?.dismiss()
    }

    /**
     * Only stores the flag; it does not call updateVisibility.
     */
    fun setVisible(visible: Boolean) {
        this.visible = visible
    }
}
