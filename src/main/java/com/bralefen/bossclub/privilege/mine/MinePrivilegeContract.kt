package com.bralefen.bossclub.privilege.mine

import android.view.View
import com.bralefen.bossclub.label.BossClubLabelView
import com.bralefen.bossclub.main.GroupChat
import com.bralefen.bossclub.main.RoomInfo
import com.bralefen.bossclub.router.BossClubController

/** The member's own privilege page, split into the views it fills and what loads them. */
interface MinePrivilegeContract {

    interface ViewManager {
        fun getLayoutId(): Int

        fun bindViews(view: View)

        fun setPresenter(presenter: Presenter)

        fun setLoadingVisible(show: Boolean)

        fun setErrorVisible(show: Boolean)

        /** The obtained and locked privileges; privilegeCount is shown in the page's count line. */
        fun showPrivileges(
            pageInfo: MinePrivilegePageInfo,
            privilegeCount: Int,
            groupChat: GroupChat?,
            bossClubController: BossClubController?
        )

        fun setAvatarAndLabel(avatar: String, label: BossClubLabelView.BossClubLabel)
    }

    interface Presenter {
        fun attachView(viewManager: ViewManager)

        /** Loads the room's privileges again; type is handed on as the page's privilege count. */
        fun refresh(roomInfo: RoomInfo, type: Int, chatInfo: GroupChat?, controller: BossClubController?)

        fun showAvatarLabel(avatar: String, label: BossClubLabelView.BossClubLabel)

        fun onDestroy()
    }
}
