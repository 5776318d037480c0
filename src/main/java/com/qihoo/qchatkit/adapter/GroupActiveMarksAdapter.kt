/*
 * Drives a RecyclerView of a group's member-activity list with four row kinds: a first-place
 * member, marked members, collapsible section headers and blank dividers. Each section header item
 * keeps its member rows in `sectionList`; clicking the header inserts those rows right after it or
 * removes them. Kick buttons open a confirmation dialog, then send `QChatKitAgent.asyncKickGroup`,
 * and on success remove the affected rows on the UI thread. The group id and kick permission come
 * from `activeMarksListener`; when it is unset, kick buttons stay hidden and `getGroupId` yields
 * 0.
 */
package com.qihoo.qchatkit.adapter

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.engine.imageloader.FrescoImageLoader
import com.facebook.drawee.view.SimpleDraweeView
import com.bralefen.dialog.CustomDialogNew
import com.bralefen.env.AppEnvLite
import com.bralefen.thread.ThreadUtils
import com.bralefen.utils.NumberUtils
import com.bralefen.utils.StringUtilsLite
import com.bralefen.utils.ToastUtils
import com.bralefen.views.LivePowerRoundedView
import com.qihoo.qchat.model.QChatCallback
import com.qihoo.qchatkit.R
import com.qihoo.qchatkit.agent.QChatKitAgent
import com.qihoo.qchatkit.bean.GroupActiveMarkItemBean
import com.qihoo.qchatkit.utils.GroupUtils
import com.qihoo.qchatkit.view.GroupActiveMarkView

/**
 * Rows are `GroupActiveMarkItemBean` objects whose `type` field selects the view holder; section
 * header beans also own their child member beans, so the adapter list and each `sectionList` must
 * be kept in step.
 */
class GroupActiveMarksAdapter: BaseRVAdapter<GroupActiveMarkItemBean>() {
    companion object {
        const val TAG = "GroupActiveMarks"

        // type 和 itemViewType的区别：
        // type为数据对象的类型，itemViewType为item view的类型
        const val TYPE_MEMBER_FIRST = 1 // 活跃第一的成员
        /**
         * The values of these constants equal the `type` codes in the data, so `getItemViewType`
         * passes them through unchanged.
         */
        const val TYPE_MEMBER_MARK = 2 // 活跃打标的成员
        const val TYPE_TITLE_SECTION = 3 // 打标分组区
        const val TYPE_BLANK_DIVIDER = 5 // 空白分割条
    }

    /**
     * Replaced each time a confirmation is shown, so it only ever refers to the most recent
     * dialog.
     */
    private var deleteConfirmDialog : CustomDialogNew? = null
    /**
     * Must be set by the host for kicking to work: both kick paths return early when it is null,
     * and both holders hide the kick button.
     */
    var activeMarksListener: ActiveMarksListener ? = null
    /**
     * Falls back to 0 when no listener is set; the kick paths check the listener before showing
     * the dialog but read the id again only when OK is pressed.
     */
    internal fun getGroupId(): Long {
        activeMarksListener?.let {
           return it.getGroupId()
        }
        return 0
    }

    /**
     * `reason` receives the section name of the clicked row, and `callback` reports the result
     * through toasts and row removal.
     */
    private fun doKickMemberRequest(groupId : Long, uidList: MutableList<Long>,
                                    reason: String?, callback: KickMemberCallback?) {
        QChatKitAgent.asyncKickGroup(groupId, uidList, reason, callback)
    }


    /**
     * Supplies per-screen context the adapter cannot derive from its rows: which group is shown
     * and whether the viewer may kick.
     */
    interface ActiveMarksListener {
        fun getGroupId(): Long
        fun haveKickPermission(): Boolean
    }

    /**
     * Opens the live room when the member has a non-empty `liveid`, otherwise the personal page; a
     * null model or null `activeMarkBean` does nothing.
     */
    private fun jumpOnAvatarClick(context: Context?, model: GroupActiveMarkItemBean?) {
        if (model != null) {
            val activeMarkBean = model.activeMarkBean
            if (activeMarkBean != null) {
                val liveId = activeMarkBean.liveid
                if (!TextUtils.isEmpty(liveId)) {
                    GroupUtils.gotoWatchesActivity(context, liveId, activeMarkBean.uid)
                } else {
                    GroupUtils.gotoPersonalActivity(context, activeMarkBean.uid)

                }
            }
        }
    }

    /**
     * Kicks a single member after confirmation. The uid string is parsed on OK, e.g. "123" gives
     * the list [123]; a uid that does not parse yields the default -1 and no request is sent,
     * though the dialog has already been shown.
     */
    private fun kickMember(context: Context?, model: GroupActiveMarkItemBean?) {
        if (model != null) {
            val activeMarkBean = model.activeMarkBean
            if (activeMarkBean != null && activeMarksListener != null && context != null) {
                showKickMemberConfirmDialog(context, object : ConfirmDialogDismissListener() {
                    override fun onCLickOk() {
                        val groupId = getGroupId()
                        val r = NumberUtils.parseLong(activeMarkBean.uid, -1L)
                        if (r != -1L) {
                            val list: MutableList<Long> = ArrayList()
                            list.add(r)
                            val callback = object : KickMemberCallback() {
                                override fun onSuccess(data: Any?) {
                                    super.onSuccess(data)
                                    // The list is updated through ThreadUtils.runOnUiThread, the same path the
                                    // base callback uses for its toasts, rather than directly
                                    // inside the callback.
                                    ThreadUtils.runOnUiThread(Runnable {
                                        // Also removing the bean from its header's `sectionList`
                                        // keeps the kicked member from being reinserted when the
                                        // section is collapsed and expanded again, and that list's
                                        // size is the count shown on the header.
                                        val parentItemBean = model.parentItemBean
                                        if (parentItemBean != null) {
                                            val sectionList = parentItemBean.sectionList
                                            if (sectionList != null) {
                                                sectionList.remove(model)
                                            }

                                        }
                                        // Removes the row from the adapter's own list after the
                                        // parent list has been updated.
                                        removeItem(model)
                                    })
                                }
                            }
                            doKickMemberRequest(groupId, list, model.sectionName, callback)
                        }
                    }
                })
            }
        }
    }

    /**
     * Kicks every member of a section in one request; `model` here is the section header bean.
     * Members whose `activeMarkBean` is null or whose uid does not parse are left out of the uid
     * list.
     */
    private fun kickMembersOneTime(context: Context?, model: GroupActiveMarkItemBean?) {
        if (model != null) {
            val sectionList = model.sectionList
            if (sectionList != null && activeMarksListener != null && context != null) {
                if (!sectionList.isEmpty()) {
                    showKickMemberConfirmDialog(context, object : ConfirmDialogDismissListener() {
                        override fun onCLickOk() {
                            val groupId = getGroupId()
                            val list: MutableList<Long> = ArrayList()
                            for (itemBean in sectionList) {
                                val activeMarkBean = itemBean.activeMarkBean
                                if (activeMarkBean != null) {
                                    val r = NumberUtils.parseLong(activeMarkBean.uid, -1L)
                                    if (r != -1L) {
                                        list.add(r)
                                    }
                                }
                            }

                            val callback = object:KickMemberCallback() {
                                override fun onSuccess(data: Any?) {
                                    super.onSuccess(data)
                                    ThreadUtils.runOnUiThread(Runnable {
                                        // Takes the rows out of the adapter while `sectionList`
                                        // still holds them, because this call is given that same
                                        // list; clearing it first would leave nothing to remove.
                                        removeItemList(model.sectionList)
                                        val sectionList = model.sectionList
                                        if (sectionList != null) {
                                            // Emptying the list makes the header count read 0 on
                                            // its next bind, and a later expand inserts no rows.
                                            sectionList.clear()
                                        }
                                    })
                                }
                            }
                            doKickMemberRequest(groupId, list, model.sectionName, callback)
                        }
                    })
                }
            }
        }
    }

    /**
     * Uses an empty title and cannot be dismissed by tapping outside, so the user must answer
     * through the buttons, which go to `dismissListener`.
     */
    private fun showKickMemberConfirmDialog(context: Context, dismissListener: CustomDialogNew.DismissListener?) {
        deleteConfirmDialog = CustomDialogNew(context)
        deleteConfirmDialog?.setTitleText("")
        deleteConfirmDialog?.setContentText(StringUtilsLite.getString(R.string.group_member_active_kick_confirm))
        deleteConfirmDialog?.setDismissListener(dismissListener)
        deleteConfirmDialog?.setCanceledOnTouchOutside(false)
        deleteConfirmDialog?.show()
    }

    /**
     * Unknown codes and null items both fall back to the member row, e.g. a bean with type 4 is
     * shown as `TYPE_MEMBER_MARK`.
     */
    override fun getItemViewType(position: Int): Int {
        val model = getItem(position)
        return model?.let {
            when (it.type) {
                1 -> TYPE_MEMBER_FIRST
                3 -> TYPE_TITLE_SECTION
                2 -> TYPE_MEMBER_MARK
                5 -> TYPE_BLANK_DIVIDER
                else -> {
                    TYPE_MEMBER_MARK
                }
            }
        }?: TYPE_MEMBER_MARK
    }

    /**
     * Each view type inflates its own layout; the `else` branch mirrors the member row so any
     * unexpected type still gets a usable holder.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            TYPE_MEMBER_FIRST -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.group_active_mark_first_item, parent, false)
                FirstViewHolder(view)
            }
            TYPE_MEMBER_MARK -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.group_active_mark_member_item, parent, false)
                MemberViewHolder(view)
            }
            TYPE_TITLE_SECTION -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.group_active_mark_section_item, parent, false)
                SectionViewHolder(view)
            }
            TYPE_BLANK_DIVIDER -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.group_active_mark_blank_divider_item, parent, false)
                BlankDividerViewHolder(view)
            }
            else -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.group_active_mark_member_item, parent, false)
                MemberViewHolder(view)
            }
        }
    }

    /**
     * Header for one marked group of members: it shows the section name with its member count,
     * toggles the expansion of its children and offers a bulk kick.
     */
    inner class SectionViewHolder(itemView: View) : BaseViewHolder<GroupActiveMarkItemBean>(itemView), View.OnClickListener {
        private var img_expands_icon: ImageView ? = null
        private var mModel: GroupActiveMarkItemBean? = null
        private var tv_active_status: TextView ? = null
        private var tv_active_desc: TextView ? = null
        private var tv_active_kick: TextView ? = null

        init {
            img_expands_icon = itemView.findViewById(R.id.img_expands_icon)
            tv_active_status = itemView.findViewById(R.id.tv_active_status)
            tv_active_desc = itemView.findViewById(R.id.tv_active_desc)
            tv_active_kick = itemView.findViewById(R.id.tv_active_kick)

            tv_active_kick?.setOnClickListener(this)
            itemView.setOnClickListener(this)
        }

        /**
         * A tap on the row toggles the section, while the kick label is routed separately, so the
         * two clicks never overlap.
         */
        override fun onClick(v: View?) {
            if (v == itemView) {
                mModel?.let {
                    if (it.expanded) {
                        // Collapsing removes exactly the beans in `sectionList`; expanding inserts
                        // them at `position + 1`, e.g. a header bound at 3 with five members fills
                        // positions 4 to 8.
                        removeItemList(it.sectionList)
                    } else {
                        addItemList(it.sectionList, it.position + 1)
                    }
                    // The flag flips only after the list change, and the icon picked in `setModel`
                    // follows it on the next bind.
                    it.expanded = !it.expanded
                }
            } else {
                when (v?.id) {
                    R.id.tv_active_kick -> {
                        kickMembersOneTime(v?.context, mModel)
                    }
                }
            }
        }

        override fun setModel(model: GroupActiveMarkItemBean?, position: Int) {
            mModel = model
            model?.let {
                // The bind position is stored on the bean because the click handler uses it as the
                // anchor for inserting child rows.
                it.position = position
                val iconResId: Int = if (it.expanded) R.drawable.icon_group_collapse else R.drawable.icon_group_expand
                img_expands_icon?.setImageResource(iconResId)
                val count = it.sectionList?.size ?: 0
                tv_active_status?.text = StringUtilsLite.getString(R.string.group_member_active_status, it.sectionName, count)
                tv_active_desc?.text = it.desc
                // Kick needs both the item's own `allowKick` and the listener's permission; the
                // kick label and the description swap places, so only one of them is visible at a
                // time.
                val haveKickPermission = it.allowKick && activeMarksListener?.haveKickPermission() == true
                tv_active_kick?.visibility = if (haveKickPermission) View.VISIBLE else View.GONE
                tv_active_desc?.visibility = if (haveKickPermission) View.GONE else View.VISIBLE
            }
        }
    }

    /**
     * Shows the top active member or, when no member holds the first mark, a placeholder text; the
     * avatar is either a plain image or a live-effect view.
     */
    inner class FirstViewHolder(itemView: View) : BaseViewHolder<GroupActiveMarkItemBean>(itemView), View.OnClickListener {
        private var mModel: GroupActiveMarkItemBean? = null
        private var tv_active_first_none: TextView ? = null
        private var first_member_container: View ? = null
        private var img_first_member_avatar: SimpleDraweeView ? = null
        private var img_first_member_living_avatar: LivePowerRoundedView ? = null

        init {
            tv_active_first_none = itemView.findViewById(R.id.tv_active_first_none)
            tv_active_first_none?.visibility = View.GONE
            first_member_container = itemView.findViewById(R.id.first_member_container)
            first_member_container?.visibility = View.VISIBLE
            img_first_member_avatar = itemView.findViewById(R.id.img_first_member_avatar)
            img_first_member_avatar?.setOnClickListener(this)
            img_first_member_living_avatar = itemView.findViewById(R.id.img_first_member_living_avatar)
            img_first_member_living_avatar?.setOnClickListener(this)
        }

        override fun setModel(model: GroupActiveMarkItemBean?, position: Int) {
            mModel = model
            if (model == null) {
                return
            }
            // Both avatar views receive the image so that either one can be shown by the live
            // check below without reloading.
            FrescoImageLoader.getInstance().loadImage(img_first_member_avatar, model.activeMarkBean?.avatar, "user_avatar")
            img_first_member_living_avatar?.setAvatar(null, model.activeMarkBean?.avatar)

            // Reads the active mark only when both `activeMarkBean` and its `extends` exist;
            // otherwise `firstMark` stays null and the placeholder branch is taken.
            val firstMark = if (model.activeMarkBean != null && model.activeMarkBean?.extends != null) {
                model.activeMarkBean?.extends?.active_mark
            } else {
                null
            }
            if (firstMark?.isActiveFirst == true) {
                tv_active_first_none?.visibility = View.GONE
                first_member_container?.visibility = View.VISIBLE
            } else {
                tv_active_first_none?.visibility = View.VISIBLE
                first_member_container?.visibility = View.GONE
            }

            // An empty `liveid` selects the static avatar and turns the live effect off; a
            // non-empty one shows the live view with the effect on.
            if (TextUtils.isEmpty(model.activeMarkBean?.liveid)) {
                img_first_member_living_avatar?.showLiveEffect(false, 1.15f)
                img_first_member_living_avatar?.visibility = View.GONE
                img_first_member_avatar?.visibility = View.VISIBLE
            } else {
                img_first_member_living_avatar?.showLiveEffect(true, 1.15f)
                img_first_member_living_avatar?.visibility = View.VISIBLE
                img_first_member_avatar?.visibility = View.GONE
            }
        }

        /**
         * Both avatar variants lead to the same navigation in `jumpOnAvatarClick`.
         */
        override fun onClick(v: View?) {
            if (v != null) {
                when (v.id) {
                    R.id.img_first_member_avatar, R.id.img_first_member_living_avatar -> {
                        jumpOnAvatarClick(v.context, mModel)
                    }
                }
            }
        }

    }

    /**
     * Row for one marked member with avatar, display name, mark badge and an optional per-member
     * kick button.
     */
    inner class MemberViewHolder(itemView: View) : BaseViewHolder<GroupActiveMarkItemBean>(itemView), View.OnClickListener {

        private var img_member_avatar: SimpleDraweeView ? = null
        private var tv_member_nickanme: TextView ? = null
        private var member_active_status: GroupActiveMarkView ? = null

        private var tv_active_kick: TextView ? = null
        private var mModel: GroupActiveMarkItemBean? = null

        init {
            img_member_avatar = itemView.findViewById(R.id.img_member_avatar)
            img_member_avatar?.setOnClickListener(this)

            tv_member_nickanme = itemView.findViewById(R.id.tv_member_nickanme)
            member_active_status = itemView.findViewById(R.id.member_active_status)
            tv_active_kick = itemView.findViewById(R.id.tv_active_kick)
            tv_active_kick?.setOnClickListener(this)

            itemView.setOnClickListener(this)
        }

        override fun onClick(v: View?) {
            if (v != null) {
                val id = v.id
                // A tap anywhere on the row behaves like a tap on the avatar; only the kick label
                // does something different.
                if (v == itemView) {
                    jumpOnAvatarClick(v.context, mModel)
                } else if (id == R.id.img_member_avatar) {
                    jumpOnAvatarClick(v.context, mModel)
                } else if (id == R.id.tv_active_kick) {
                    kickMember(v.context, mModel)
                }
            }
        }

        override fun setModel(model: GroupActiveMarkItemBean?, position: Int) {
            this.mModel = model
            // Nothing is bound when the bean or its `activeMarkBean` is null, so a recycled view
            // keeps the content of its previous row.
            model?.let {item->
                item.activeMarkBean?.let {
                    FrescoImageLoader.getInstance().loadImage(img_member_avatar, item.activeMarkBean?.avatar, "user_avatar")

                    // The nickname is passed through `GroupUtils.nickName2DisplayName` with a
                    // limit argument of 10.
                    tv_member_nickanme?.text = GroupUtils.nickName2DisplayName(it.nickname, 10)
                    member_active_status?.setData(it.extends?.active_mark)

                    // Same rule as the section header: the item must allow kicking and the
                    // listener must grant permission.
                    val haveKickPermission = item.allowKick && activeMarksListener != null && activeMarksListener?.haveKickPermission() == true
                    tv_active_kick?.visibility = if(haveKickPermission) View.VISIBLE else View.GONE
                }
            }
        }

    }

    /**
     * Spacer row; its layout carries no data, so binding does nothing.
     */
    inner class BlankDividerViewHolder(itemView: View) : BaseViewHolder<GroupActiveMarkItemBean>(itemView) {
        override fun setModel(model: GroupActiveMarkItemBean?, position: Int) {
        }
    }

    /**
     * Base result handler for kick requests: an error shows the server message or a generic retry
     * text when that message is empty, and success shows a fixed toast. Subclasses that override
     * `onSuccess` call `super` to keep the toast.
     */
    open class KickMemberCallback : QChatCallback<Any>() {

        override fun onError(errno: Int, errmsg: String?) {
            val showMsg = if(TextUtils.isEmpty(errmsg)) StringUtilsLite.getString(R.string.request_failure_retry_again_later) else errmsg
            // Toasts are posted through `ThreadUtils.runOnUiThread` since the callback thread is
            // not assumed to be the UI thread.
            ThreadUtils.runOnUiThread(Runnable { ToastUtils.showToast(AppEnvLite.getContext(), showMsg) })
        }

        override fun onSuccess(data: Any?) {
            ThreadUtils.runOnUiThread(Runnable { ToastUtils.showToast(AppEnvLite.getContext(), StringUtilsLite.getString(R.string.group_member_active_kick_success)) })
        }
    }

    /**
     * No-op implementation of the dialog listener, so callers override only `onCLickOk` and a
     * cancel or other trigger does nothing.
     */
    open class ConfirmDialogDismissListener : CustomDialogNew.DismissListener() {
        override fun Trigger(`object`: Any?) {}

        override fun onCLickOk() {}

        override fun onClickCancel() {}
    }

}
