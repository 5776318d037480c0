package com.bralefen.fansgroup

import android.content.Context
import android.content.Intent
import com.bralefen.fansgroup.mygroup.GetPersonalFansGroupServiceImpl
import com.bralefen.fansgroup.vips.search.VipSearchFragment
import com.bralefen.fansgroup.vips.search.VipSearchPresenter
import com.bralefen.fansgroup.vips.search.VipSearchViewManager
import com.qihoo.qchatkit.activity.PepperGroupChatActivity

/**
 * Holds the app's implementation for the fans group module; the application sets it at start.
 */
object InjectHelper {

    var fansGroupInterface: FansGroupInterface? = null

    /** The live room keeps its PK state here for the fans group screens. */
    val pkProxy = PkProxy()

    /** Opens the chat group screen of the IM module; a host may set its own. */
    @JvmField
    var groupChatInterface: GroupChatInterface? = object : GroupChatInterface {
        override fun openGroupChat(context: Context, groupId: Long) {
            val intent = Intent(context, PepperGroupChatActivity::class.java)
            intent.putExtra("chat_id", groupId)
            context.startActivity(intent)
        }
    }

    /** Set by a host (a live room) that shows the chat group as a dialog. */
    @JvmField
    var groupChatDialogInterface: GroupChatDialogInterface? = null

    @JvmStatic
    fun getMemberInterface(): FansGroupInterface? = fansGroupInterface

    @JvmStatic
    fun getGroupChatInterface(): GroupChatInterface? = groupChatInterface

    @JvmStatic
    fun getGroupChatDialogInterface(): GroupChatDialogInterface? = groupChatDialogInterface

    /** The fans group page loads its card through the club card service. */
    fun inject(fragment: FansGroupFragment) {
        fragment.personalInfoService = GetPersonalFansGroupServiceImpl()
    }

    /** The VIP search dialog gets its view manager and presenter. */
    fun inject(fragment: VipSearchFragment) {
        fragment.presenter = VipSearchPresenter()
        fragment.viewManager = VipSearchViewManager()
    }
}
