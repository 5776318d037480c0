/*
 * Drives the privilege page. attachView binds the view manager, and refresh then asks
 * MinePrivilegeUseCase for the room's privileges and pushes the outcome back to that view manager.
 * attachView must run first, because refreshData and showAvatarLabel read the lateinit view
 * manager and would throw before it is set.
 */
package com.bralefen.bossclub.privilege.mine

import com.bralefen.bossclub.AnchorHelper
import com.bralefen.bossclub.label.BossClubLabelView
import com.bralefen.bossclub.main.GroupChat
import com.bralefen.bossclub.main.RoomInfo
import com.bralefen.bossclub.privilege.PrivilegeParams
import com.bralefen.bossclub.router.BossClubController
import com.bralefen.utils.LivingLog

class MinePrivilegePresenter : MinePrivilegeContract.Presenter {

    private lateinit var mPrivilegeViewManager: MinePrivilegeContract.ViewManager
    /**
     * When this is null, the request is sent with an empty anchor id list.
     */
    private var anchorHelper: AnchorHelper? = null

    private val useCase = MinePrivilegeUseCase()

    override fun refresh(
        roomInfo: RoomInfo,
        type: Int,
        chatInfo: GroupChat?,
        controller: BossClubController?
    ) {
        refreshData(roomInfo, type, chatInfo, controller)
    }

    override fun attachView(viewManager: MinePrivilegeContract.ViewManager) {
        this.mPrivilegeViewManager = viewManager
        viewManager.setPresenter(this)
    }


    fun refreshData(
        roomInfo: RoomInfo,
        type: Int,
        chatInfo: GroupChat?,
        controller: BossClubController?
    ) {
        // Loading is shown and any earlier error hidden before the request, and the callback hides
        // loading again whichever branch fold takes.
        mPrivilegeViewManager.setLoadingVisible(true)
        mPrivilegeViewManager.setErrorVisible(false)
        val roomId = roomInfo.roomId
        val anchorIds = anchorHelper?.anchorUids ?: emptyList()
        useCase.run(PrivilegeParams(roomId, anchorIds)) {
            it.fold({
                LivingLog.logDebug(TAG, "load failed:$it")
                mPrivilegeViewManager.setErrorVisible(true)
            }, {
                // type, chatInfo and controller play no part in the request; they are only
                // forwarded to the view together with the result.
                mPrivilegeViewManager.showPrivileges(it, type, chatInfo, controller)
            })
            mPrivilegeViewManager.setLoadingVisible(false)
        }
    }

    override fun showAvatarLabel(avatar: String, label: BossClubLabelView.BossClubLabel) {
        mPrivilegeViewManager.setAvatarAndLabel(avatar, label)
    }

    override fun onDestroy() {
        LivingLog.logInfo(TAG, "onDestroy()")
    }

    companion object {
        val TAG: String = MinePrivilegePresenter::class.java.simpleName
    }
}
