/*
 * Renders one joined-club row and turns taps into Listener callbacks, toasts and logged events.
 * bind stores the club, fills in the avatar and text, then runs updateExpireText,
 * updateActionButtons and updateChatGroup in that order. updateActionButtons overrides the expiry
 * text color, and for closed or removed rooms its text as well. It also sets the enterable flag,
 * which updateChatGroup reads to decide whether the chat strip shows. The click handlers set up in
 * init read the stored club at tap time, so they act on whichever item was bound last.
 */
package com.bralefen.bossclub.joined

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.engine.imageloader.FrescoImageLoader
import com.facebook.drawee.view.SimpleDraweeView
import com.bralefen.bossclub.R
import com.bralefen.bossclub.label.BossClubLabelView
import com.bralefen.bossclub.main.GroupChat
import com.bralefen.dialog.CustomDialogNew
import com.bralefen.dialog.TextReportDialog
import com.bralefen.statistics.EventAgentWrapper
import com.bralefen.utils.StringUtilsLite
import com.bralefen.utils.ToastUtils

class JoinedClubViewHolder(view: View) : JoinedViewHolder(view) {

    private val clubLayout: ConstraintLayout = view.findViewById(R.id.boss_joined_club)
    private val avatar: SimpleDraweeView = view.findViewById(R.id.avatar)
    private val stageIconText: TextView = view.findViewById(R.id.stage_icon_text)
    private val roomId: TextView = view.findViewById(R.id.room_id)
    private val bossClubLabel: BossClubLabelView = view.findViewById(R.id.boss_club_label)
    private val accompanyText: TextView = view.findViewById(R.id.accompany_text)
    private val clubName: TextView = view.findViewById(R.id.club_name)
    private val rankValue: TextView = view.findViewById(R.id.my_club_rank_value)
    private val expiredDate: TextView = view.findViewById(R.id.expired_date)
    private val actionButton: TextView = view.findViewById(R.id.action_button)
    private val expiredColor = ContextCompat.getColor(itemView.context, R.color.boss_club_expired_text)
    private val deleteColor = ContextCompat.getColor(itemView.context, R.color.boss_club_delete_text)
    private val grayColor = ContextCompat.getColor(itemView.context, R.color.boss_club_gray_text)
    private val activeColor = ContextCompat.getColor(itemView.context, R.color.boss_club_active_text)

    private val chatLayer: View = view.findViewById(R.id.chat_layer)
    private val chatAvatar: SimpleDraweeView = view.findViewById(R.id.chat_avatar)
    private val chatGroupName: TextView = view.findViewById(R.id.chat_group_name)
    private val chatButton: TextView = view.findViewById(R.id.chat_button)
    /**
     * These views are shown and hidden together by setChatViewsVisible.
     */
    private val chatViews = listOf(chatLayer, chatAvatar, chatGroupName, chatButton)

    private val happerIcon: ImageView = view.findViewById(R.id.stage_icon)
    private val line1: View = view.findViewById(R.id.enter_room_area)

    private val uninstallIconColor: Int = ContextCompat.getColor(view.context, R.color.boss_club_uninstall_icon)
    private val suffixTextColor: Int = ContextCompat.getColor(view.context, R.color.boss_club_suffix_text)
    /**
     * Null until the first bind, which is why every click handler reaches the club through safe
     * calls.
     */
    private var bossClub: JoinedBossClub? = null
    /**
     * Assigned by the adapter on each bind; while it is null, taps still log events and show
     * toasts but no callback fires.
     */
    var listener: Listener? = null

    init {
        // roomStatus 1 enters the room, roomStatus 3 asks for confirmation before deleting, and
        // any other status does nothing on tap.
        actionButton.setOnClickListener { clickedView ->
            if (bossClub ?. roomStatus == 1) {
                bossClub?.let { listener?.onEnterRoom(it, clickedView) }
                // onEnterRoom has already fired for both cases; isStatusTwo only picks which event
                // name is logged, activation or enter-room.
                if (bossClub?.isStatusTwo == true) {
                    EventAgentWrapper.onEvent(clickedView.context, "AddedBossGroupPage_ActivationButton")
                } else {
                    EventAgentWrapper.onEvent(clickedView.context, "AddedBossGroupPage_EnterRoomButton")
                }
            } else if (bossClub ?. roomStatus == 3) {
                if (bossClub != null) {
                    val content = StringUtilsLite.getString(R.string.boss_club_delete_confirm)
                    // The confirm callback reads bossClub and adapterPosition when OK is pressed,
                    // not when the dialog opens.
                    CustomDialogNew(actionButton.context).apply {
                        setTitleText("")
                        setContent(content)
                        setDismissListener(object : CustomDialogNew.DismissListener() {
                            override fun onCLickOk() {
                                listener?.onDelete(bossClub!!, adapterPosition)
                            }

                            override fun Trigger(o: Any?) {
                            }

                            override fun onClickCancel() {
                            }
                        })
                        setConfirmText("确定")
                        setCancelText("再想想")
                        setCancelable(true)
                        setCanceledOnTouchOutside(true)
                    }.show()
                }
            }
        }
        // Tapping the row's enter-room area calls onEnterRoom only for status 1 and logs one event
        // name whatever isStatusTwo is; statuses 2 and 3 only show a toast.
        line1.setOnClickListener { clickedView ->
            if (bossClub ?. roomStatus == 1) {
                EventAgentWrapper.onEvent(clickedView.context, "AddedBossGroupPage_ListEnterRoom")
                bossClub?.let {
                    listener?.onEnterRoom(it, clickedView)
                }
            } else if (bossClub ?. roomStatus == 2) {
                ToastUtils.showToast(line1.context, "当前房间已关闭")
            } else if (bossClub ?. roomStatus == 3) {
                ToastUtils.showToast(line1.context, "当前房间已不存在")
            }
        }

        // onChatClick fires for every chat status; status 2 (applied) additionally shows the
        // waiting-for-review tip after it.
        chatButton.setOnClickListener {
            bossClub ?. let { club ->
                listener ?. onChatClick(club, it)
            }
            val chat = bossClub ?. groupChat
            chat ?. let { g ->
                if (g.status == GroupChat.STATUS_APPLIED) {
                    ToastUtils.showToast(chatButton.context, TextReportDialog.getString(R.string.bossclub__l))
                }
            }
        }
    }

    /**
     * Each config pairs a color resource with a string resource, and both are resolved when
     * updateChatButton applies them.
     */
    private val activateBtnConfig = ChatBtnConfig(R.color.boss_club_active_text, R.string.boss_club_chat_enter)
    private val applyBtnConfig = ChatBtnConfig(R.color.boss_club_active_text, R.string.boss_club_chat_apply)
    private val appliedBtnConfig = ChatBtnConfig(R.color.boss_club_gray_text, R.string.boss_club_chat_applied)

    /**
     * The GroupChat statuses: 1 not applied, 2 applied, 3 in the group. Unknown chat statuses fall
     * back to the enter look, same as status 3.
     */
    private fun getChatBtnConfig(chat: GroupChat): ChatBtnConfig {
        // Example: STATUS_APPLIED selects the gray applied look, and the chat click handler then
        // also shows the review tip.
        return when(chat.status){
            GroupChat.STATUS_NOT_APPLY -> applyBtnConfig
            GroupChat.STATUS_APPLIED -> appliedBtnConfig
            GroupChat.STATUS_IS_IN -> activateBtnConfig
            else -> activateBtnConfig
        }
    }

    /**
     * Visibility, color and text are all set on every call, so a recycled holder never keeps the
     * previous row's chat look.
     */
    private fun updateChatButton(chat: GroupChat) {
        chatButton.setVisibility(View.VISIBLE)
        val config = getChatBtnConfig(chat)
        val colorRes = config.colorRes
        val textRes = config.textRes
        chatButton.setTextColor(ContextCompat.getColor(itemView.context, colorRes))
        chatButton.setText(textRes)
    }

    /**
     * updateActionButtons writes this flag in every branch before updateChatGroup reads it within
     * the same bind, so the initial true never reaches that read. It is false for isStatusTwo
     * clubs and for closed or removed rooms.
     */
    private var enterable = true

    private fun setChatViewsVisible(visible: Boolean) {
        val visibility = if (visible) View.VISIBLE else View.GONE
        chatViews.forEach {
            it?.setVisibility(visibility)
        }
    }

    /**
     *  设置过期时间
     */
    private fun updateExpireText(bossClub : JoinedBossClub) {
        val color: Int
        val text: String

        // Example: expireDay 5 with isStatusTwo false gives the active color and the text "5"
        // followed by the fixed suffix. With isStatusTwo true, the expired string and color are
        // used, and updateActionButtons then recolors the text gray.
        if (bossClub.isStatusTwo) {
            color = expiredColor
            text = expiredDate.context.getString(R.string.boss_club_has_expire)
        } else {
            color = activeColor
            text = bossClub.expireDay.toString() + "天后将熄灯"
        }

        expiredDate.setTextColor(color)
        expiredDate.setText(text)
    }

    /**
     *  设置班聊群
     */
    private fun updateChatGroup(bossClub: JoinedBossClub) {
        // Both canShowChat and enterable must hold, so the chat strip can only appear for an open
        // room whose isStatusTwo is false.
        if (bossClub.canShowChat && enterable) {
            val chat = bossClub.groupChat!!
            setChatViewsVisible(true)
            val groupName = bossClub.groupName
            val avatarUrl = chat.avatar
            FrescoImageLoader.getInstance().displayImage(chatAvatar,avatarUrl,"fans_group");
            chatGroupName.setText(groupName)
            updateChatButton(chat)
        } else {
            setChatViewsVisible(false)
        }
    }

    private fun updateActionButtons(bossClub: JoinedBossClub) {
        val context = clubLayout.context
        // Every branch sets the background, label, button state and enterable, because a recycled
        // holder keeps whatever the previous row set. Any roomStatus other than 1 or 2 falls into
        // the last, removed branch.
        if (bossClub.roomStatus == 1) {
            if (bossClub.isStatusTwo) {
                clubLayout.background = ContextCompat.getDrawable(context, R.drawable.bg_boss_club_expired)
                // The label's first argument is true only in the normal open state. A missing
                // labelData falls back to level 1 and an empty name.
                bossClubLabel.bindLabel(BossClubLabelView.BossClubLabel(false, bossClub.labelData?.level?:1, bossClub.labelData?.name?:""))
                actionButton.visibility = View.VISIBLE
                actionButton.setText("激活")
                actionButton.setTextColor(expiredColor)
                actionButton.background = ContextCompat.getDrawable(context, R.drawable.bg_boss_club_activate)
                expiredDate.setTextColor(grayColor)
                enterable = false
            } else { // 正常状态
                clubLayout.background = ContextCompat.getDrawable(context, R.drawable.bg_boss_club_normal)
                bossClubLabel.bindLabel(BossClubLabelView.BossClubLabel(true, bossClub.labelData?.level?:1, bossClub.labelData?.name?:""))
                actionButton.visibility = View.VISIBLE
                actionButton.background = ContextCompat.getDrawable(context, R.drawable.bg_boss_club_enter_room)
                actionButton.setTextColor(expiredColor)
                actionButton.setText("进入房间")
                enterable = true
            }
        } else if (bossClub.roomStatus == 2) { // 结束
            clubLayout.background = ContextCompat.getDrawable(context, R.drawable.bg_boss_club_normal)
            bossClubLabel.bindLabel(BossClubLabelView.BossClubLabel(false, bossClub.labelData?.level?:1, bossClub.labelData?.name?:""))
            expiredDate.setTextColor(grayColor)
            // INVISIBLE rather than GONE keeps the button's space in the layout. Text and
            // background are left as they were, since the button cannot be seen.
            actionButton.visibility = View.INVISIBLE
            enterable = false
            expiredDate.text = expiredDate.context.getString(R.string.boss_club_room_closed)
        } else {  // 下架
            clubLayout.background = ContextCompat.getDrawable(context, R.drawable.bg_boss_club_normal)
            bossClubLabel.bindLabel(BossClubLabelView.BossClubLabel(false, bossClub.labelData?.level?:1, bossClub.labelData?.name?:""))
            expiredDate.setTextColor(grayColor)
            expiredDate.text = expiredDate.context.getString(R.string.boss_club_room_removed)
            actionButton.visibility = View.VISIBLE
            actionButton.background = ContextCompat.getDrawable(context, R.drawable.bg_boss_club_delete)
            actionButton.setText("删除")
            actionButton.setTextColor(deleteColor)
            enterable = false
        }
    }


    fun bind(bossClub: JoinedBossClub) {
        this.bossClub = bossClub
        FrescoImageLoader.getInstance().displayImage(avatar, bossClub.avatar, "boss_club")
        // The room id, accompany days and stage level are formatted into string resources through
        // StringUtilsLite.
        roomId.text = StringUtilsLite.getString(R.string.boss_club_room_id, bossClub.roomId)
        clubName.text = bossClub.roomName
        rankValue.text = bossClub.myClubRank.toString()
        accompanyText.text = StringUtilsLite.getString(R.string.boss_club_accompany_days, bossClub.joinDay)
        stageIconText.text = StringUtilsLite.getString(R.string.boss_club_stage_level, bossClub.clubLevelData.level)
        updateExpireText(bossClub)
        updateActionButtons(bossClub)
        updateChatGroup(bossClub)
    }


    interface Listener {

        fun onChatClick(club: JoinedBossClub, view: View)

        fun onEnterRoom(room: JoinedBossClub, view: View)

        /**
         * position is the holder's adapterPosition read when the delete confirmation is accepted.
         */
        fun onDelete(club: JoinedBossClub, position: Int)
    }


    companion object {

        @JvmStatic
        private val layoutId = R.layout.item_joined_boss_club

        /**
         * Because attachToRoot is false, the parent supplies the layout params while the list
         * attaches the row itself.
         */
        fun create(parent: ViewGroup): JoinedClubViewHolder {
            val layoutInflater = LayoutInflater.from(parent.context)
            val view = layoutInflater.inflate(layoutId, parent, false)
            return JoinedClubViewHolder(view)
        }

        fun getLayoutId(): Int {
            return layoutId
        }

    }

    data class ChatBtnConfig(val colorRes: Int, val textRes: Int)

}
