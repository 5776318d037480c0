/*
 * Renders a vertical list of privilege cards in two groups: obtained items first, then a spacer,
 * then items not yet obtained, with each item in its own horizontal row. populate drives the whole
 * build. It clears the children, splits each list with chunkIntoRows, and calls createItemRow for
 * each row. createItemRow inflates a card, fills its text, colors, icon and background, then
 * passes the status labels to bindItemStatus. For items whose flag is not "group", it also passes
 * the card click to setItemClickAction. Each status display picks one of two labels through
 * applyLockState. Group items can send a join request, redraw themselves and report the changed
 * GroupChat to the OnGroupChatChanged listener.
 */
package com.bralefen.bossclub.privilege.mine

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.engine.imageloader.FrescoImageLoader
import com.facebook.drawee.view.SimpleDraweeView
import com.bralefen.bossclub.BossClubManager
import com.bralefen.bossclub.IBossClubHelper
import com.bralefen.bossclub.R
import com.bralefen.bossclub.InjectHelper
import com.bralefen.bossclub.main.GroupChat
import com.bralefen.bossclub.router.BossClubController
import com.bralefen.bossclub.title.GroupChatJoinSuccess
import com.bralefen.bossclub.title.GroupChatParams
import com.bralefen.bossclub.trackApplyGroup
import com.bralefen.kotlin.Either
import com.bralefen.kotlin.Failure
import com.bralefen.resources.utils.Resource
import com.bralefen.statistics.EventAgentWrapper
import com.bralefen.utils.StringUtilsLite
import com.bralefen.utils.ToastUtils

/**
 * Both declared constructors take an AttributeSet, so the view is built from layout XML or with
 * explicit attrs, and both run initView.
 */
class MinePrivilegeContainerView : LinearLayout {
    /**
     * lateinit and assigned in initView, which every constructor runs before populate can use it.
     */
    private lateinit var imageLoader: FrescoImageLoader
    private var clubManager: BossClubManager? = null
    private var helper: IBossClubHelper? = null
    private var itemSpacing: Int = 0
    private var rowSpacing: Int = 0
    /**
     * iconView, nameText, descText, itemLayout and backgroundLayout are overwritten for every
     * inflated card, so after createItemRow they point at the last card's views.
     * setItemClickAction relies on itemLayout still holding the current card when it is called
     * right after inflation.
     */
    private var iconView: SimpleDraweeView? = null
    private var nameText: TextView? = null
    private var descText: TextView? = null
    private var itemLayout: LinearLayout? = null
    private var backgroundLayout: RelativeLayout? = null
    /**
     * Receives a GroupChat copy with its new status after a join request returns success; it may
     * be null, and the labels still redraw.
     */
    private var changeListener: OnGroupChatChanged? = null

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initView()
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initView()
    }

    /**
     * The two spacings come from Resource.dpToPx with 20 and 10. helper and clubManager are filled
     * only when the hosting context implements IBossClubHelper. Otherwise they stay null, and the
     * activation click handlers skip refreshCallback but still call controller.show.
     */
    private fun initView() {
        itemSpacing = Resource.dpToPx(20)
        rowSpacing = Resource.dpToPx(10)
        imageLoader = FrescoImageLoader.getInstance()
        orientation = VERTICAL
        (context as? IBossClubHelper)?.let {
            helper = it
            clubManager = it.getBossClubManager()
        }
    }

    /**
     * Adds an ImageView with no drawable between the two groups, so its height wraps to nothing
     * and the visible gap is its rowSpacing bottom margin.
     */
    private fun addDivider() {
        addView(ImageView(context), LayoutParams(LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT).also {
            it.setMargins(0,
                    0,
                    0,
                    rowSpacing)
        })
    }

    /**
     * Each card is inflated with the row as parent but not attached. This gives it LinearLayout
     * params that the margin cast below can modify, and cards are then added in list order.
     */
    private fun createItemRow(items: List<MinePrivilegeListItem>, activeStatus: Int, groupChat: GroupChat?, controller: BossClubController?): LinearLayout = LinearLayout(context).also { layout ->
        val from = LayoutInflater.from(context)
        items.forEachIndexed { index, item ->
            val inflate = from.inflate(R.layout.item_mine_privilege,
                    layout,
                    false)
            iconView = inflate.findViewById(R.id.iv_icon)
            nameText = inflate.findViewById(R.id.tv_name)
            descText = inflate.findViewById(R.id.tv_desc)
            val tvStatus = inflate.findViewById<TextView>(R.id.tv_status)
            val tvStatusUnlock = inflate.findViewById<TextView>(R.id.tv_status_unlock)
            itemLayout = inflate.findViewById(R.id.ll_item)
            backgroundLayout = inflate.findViewById(R.id.rl_background)
            // Every card except the last in its row gets itemSpacing on its right; with one item
            // per row, as chunkIntoRows produces, no card gets it.
            if (index != items.size - 1) {
                val marginLayoutParams = inflate.layoutParams as ViewGroup.MarginLayoutParams
                marginLayoutParams.setMargins(0,
                        0,
                        itemSpacing,
                        0)
            }
            descText?.text = item.desc
            // Color.parseColor throws IllegalArgumentException on a malformed string, so every
            // color field of an item must be a valid color string such as #RRGGBB.
            descText?.setTextColor(Color.parseColor(item.descColor))
            nameText?.text = item.name
            nameText?.setTextColor(Color.parseColor(item.nameColor))
            imageLoader.loadImage(iconView, item.icon, "boss_club")
            ((backgroundLayout)?.background as GradientDrawable).setColor(Color.parseColor(item.backColor))
            layout.addView(inflate)
            // Binding runs after the card is added and after the fields above point at this card's
            // views.
            bindItemStatus(tvStatus, tvStatusUnlock, item, activeStatus, groupChat, controller)
            // Group items get no card-level click; their actions live on the status labels that
            // bindGroupStatus sets up.
            if (item.flag != "group") {
                setItemClickAction(item.lockStatus, activeStatus, item.toast, controller)
            }
        }
    }

    // Splits the items into rows of itemsPerRow entries each
    private fun chunkIntoRows(items: List<MinePrivilegeListItem>, activeStatus: Int, controller: BossClubController?): List<List<MinePrivilegeListItem>> {
        // totalRows is a ceiling division: 5 items with itemsPerRow 1 gives (5+0)/1 = 5 rows, and
        // with 2 it would give (5+1)/2 = 3. The inner loop fills every slot of every row, so it
        // stays within the list only when items.size is a multiple of itemsPerRow, which holds for
        // 1.
        val itemsPerRow = 1
        val totalRows = (items.size + itemsPerRow - 1) / itemsPerRow
        val rows = ArrayList<List<MinePrivilegeListItem>>(totalRows)
        for (i in 0 until totalRows) {
            val row = ArrayList<MinePrivilegeListItem>(itemsPerRow)
            for (j in 0 until itemsPerRow) {
                // Items are read in order, so row order follows the input list, and an empty list
                // yields no rows.
                val index = i * itemsPerRow + j
                row.add(items[index])
            }
            rows.add(row)
        }
        return rows
    }

    /**
     * Draws a group item's join state from groupChat.status: 1 offers joining, 2 shows an applied
     * label, 3 opens the chat, and anything else shows the apply label. Branches 1 to 3 are
     * reached only with a non-null groupChat, since a null chat gives a null status.
     */
    private fun updateGroupChatStatus(tvStatus: TextView, tvStatusUnlock: TextView, groupChat: GroupChat?, items: MinePrivilegeListItem) {
        when (groupChat?.status) {
            1 -> {
                // The apply-group event is tracked each time status 1 is drawn, not when the label
                // is clicked.
                trackApplyGroup(tvStatus.context.applicationContext, "MyPrivilege")
                applyLockState(tvStatus, tvStatusUnlock, 1, items.backColor, items.nameColor, "申请入群")
                // applyLockState has just set a plain background color and the name color, so
                // these two calls replace both with the apply styling.
                tvStatusUnlock.setBackgroundResource(R.drawable.bg_group_chat_apply)
                tvStatusUnlock.setTextColor(Color.parseColor("#4762F7"))
                // A click runs the join use case with the chat's gid if InjectHelper supplies one.
                // Failure shows a retry toast. Success shows a toast, maps value.isSuccess true to
                // status 3 and false to 2, notifies the listener with the copy, and redraws these
                // same labels, which replaces this click listener.
                tvStatusUnlock.setOnClickListener { view ->
                    InjectHelper.getImplementation()?.getJoinGroupChatUseCase()?.execute(GroupChatParams(groupChat.gid)) { either: Either<Failure, GroupChatJoinSuccess> ->
                        either.fold({ _ ->
                            ToastUtils.showMessage(view.context, "申请加入失败，请稍候重试", false)
                        }, { value ->
                            ToastUtils.showToast(context, StringUtilsLite.getString(R.string.group_chat_apply_success))
                            val status = if (value.isSuccess) {
                                3
                            } else {
                                2
                            }
                            val copy = groupChat.copy(status = status)
                            changeListener?.onGroupChatChanged(copy)
                            updateGroupChatStatus(tvStatus, tvStatusUnlock, copy, items)
                        })
                    }
                }
            }

            2 -> {
                applyLockState(tvStatus, tvStatusUnlock, 1, items.backColor, items.nameColor, "已申请")
                tvStatusUnlock.setBackgroundResource(R.drawable.bg_group_chat_applied)
                tvStatusUnlock.setTextColor(Color.parseColor("#B5C0FC"))
                // Clearing the listener stops further join requests once the chat shows as
                // applied.
                tvStatusUnlock.setOnClickListener(null)
            }

            3 -> {
                // Unlike statuses 1 and 2, the text keeps the item's nameColor from
                // applyLockState; only the background is replaced.
                applyLockState(tvStatus, tvStatusUnlock, 1, items.backColor, items.nameColor, "进入群聊")
                tvStatusUnlock.setBackgroundResource(R.drawable.bg_group_chat_enter)
                tvStatusUnlock.setOnClickListener {
                    BossClubManager.startGroupChat(it.context, groupChat.gid)
                }
            }

            else -> {
                // Here no click handler or apply styling is set, so the label keeps the plain
                // colors from applyLockState.
                applyLockState(tvStatus, tvStatusUnlock, 1, items.backColor, items.nameColor, "申请入群")
            }
        }
    }

    fun getOnGroupChatChanged(): OnGroupChatChanged? {
        return changeListener
    }

    /**
     * Picks the label that shows item.iconText for non-group items. With lockStatus 2, tvStatus is
     * used for activeStatus 1 and 2. With lockStatus 1, tvStatusUnlock is used for activeStatus 1
     * and tvStatus for 2. Any other combination leaves both labels as inflated.
     */
    fun bindStatusText(tvStatus: TextView, tvStatusUnlock: TextView, items: MinePrivilegeListItem, activeStatus: Int) {
        if (2 == items.lockStatus) {
            if (1 == activeStatus) {
                applyLockState(tvStatus, tvStatusUnlock, 2, items.backColor, items.nameColor, items.iconText)
            } else if (2 == activeStatus) {
                applyLockState(tvStatus, tvStatusUnlock, 2, items.backColor, items.nameColor, items.iconText)
            }
        } else if (1 == items.lockStatus) {
            if (2 == activeStatus) {
                applyLockState(tvStatus, tvStatusUnlock, 2, items.backColor, items.nameColor, items.iconText)
            } else if (1 == activeStatus) {
                applyLockState(tvStatus, tvStatusUnlock, 1, items.backColor, items.nameColor, items.iconText)
            }
        }
    }

    /**
     * Sets the status labels for group items. activeStatus 2 puts the needs-activation text on
     * tvStatus for both lock states and makes it clickable. lockStatus 2 with activeStatus 1 shows
     * the group state as locked text with no action.
     */
    fun bindGroupStatus(tvStatus: TextView, tvStatusUnlock: TextView, items: MinePrivilegeListItem, activeStatus: Int, groupChat: GroupChat?, controller: BossClubController?) {
        if (2 == items.lockStatus) {
            if (2 == activeStatus) {
                applyLockState(tvStatus, tvStatusUnlock, 2, items.backColor, items.nameColor, StringUtilsLite.getString(R.string.mineprivilege_needactive))
                // A click logs MyPrivilege_WaitActivation, asks the club manager to refresh if
                // initView found one, and then shows the controller; the same steps appear again
                // below and in setItemClickAction.
                tvStatus.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        EventAgentWrapper.onEvent(v.context.applicationContext, "MyPrivilege_WaitActivation")
                        clubManager?.refreshCallback()
                        controller?.show()
                    }
                })
            } else if (1 == activeStatus) {
                // Status 2 shows the applied text; status 1, any other value or a null chat show
                // the apply text.
                when (groupChat?.status) {
                    1 -> {
                        applyLockState(tvStatus, tvStatusUnlock, 2, items.backColor, items.nameColor, "申请入群")
                    }

                    2 -> {
                        applyLockState(tvStatus, tvStatusUnlock, 2, items.backColor, items.nameColor, "已申请")
                    }

                    else -> {
                        applyLockState(tvStatus, tvStatusUnlock, 2, items.backColor, items.nameColor, "申请入群")
                    }
                }
            }
        } else if (1 == items.lockStatus) {
            if (2 == activeStatus) {
                applyLockState(tvStatus, tvStatusUnlock, 2, items.backColor, items.nameColor, StringUtilsLite.getString(R.string.mineprivilege_needactive))
                tvStatus.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        EventAgentWrapper.onEvent(v.context.applicationContext, "MyPrivilege_WaitActivation")
                        clubManager?.refreshCallback()
                        controller?.show()
                    }
                })
            } else if (1 == activeStatus) {
                // An existing chat gets the full join flow from updateGroupChatStatus. When exists
                // is not true, or the chat is null, the apply styling is shown, but a click only
                // toasts that the group does not exist.
                if (groupChat?.exists == true) {
                    updateGroupChatStatus(tvStatusUnlock, tvStatus, groupChat, items)
                } else {
                    applyLockState(tvStatus, tvStatusUnlock, 1, items.backColor, items.nameColor, "申请入群")
                    tvStatusUnlock.setBackgroundResource(R.drawable.bg_group_chat_apply)
                    tvStatusUnlock.setTextColor(Color.parseColor("#4762F7"))
                    tvStatusUnlock.setOnClickListener {
                        ToastUtils.showToast(it.context, StringUtilsLite.getString(R.string.group_chat_not_exists))
                    }
                }
            }
        }
    }

    fun setOnGroupChatChanged(k: OnGroupChatChanged?) {
        changeListener = k
    }

    /**
     * Sets the card click on itemLayout, which at call time is the card that createItemRow just
     * inflated. activeStatus 2 opens the activation flow for either lock state. A locked item with
     * activeStatus 1 shows the item's toast, and an unlocked one with activeStatus 1 gets no
     * click.
     */
    fun setItemClickAction(lockStatus: Int, activieStatus: Int, toast: String, controller: BossClubController?) {
        if (2 == lockStatus) {
            if (2 == activieStatus) {
                itemLayout?.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        EventAgentWrapper.onEvent(itemLayout?.context?.applicationContext, "MyPrivilege_WaitActivation")
                        clubManager?.refreshCallback()
                        controller?.show()
                    }
                })
            } else if (1 == activieStatus) {
                itemLayout?.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        ToastUtils.showToast(context, toast)
                    }
                })
            }
        } else if (1 == lockStatus) {
            if (2 == activieStatus) {
                itemLayout?.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        EventAgentWrapper.onEvent(itemLayout?.context?.applicationContext, "MyPrivilege_WaitActivation")
                        clubManager?.refreshCallback()
                        controller?.show()
                    }
                })
            }
        }
    }

    /**
     * State 1 hides tvStatus and shows tvStatusUnlock with lockStateColor as a plain background,
     * plus lockStateDesc and lockNameColor. State 2 hides tvStatusUnlock and sets only the text
     * and color of tvStatus, ignoring lockStateColor. Other states change nothing, and callers
     * restyle tvStatusUnlock only after this call.
     */
    fun applyLockState(tvStatus: TextView, tvStatusUnlock: TextView, lockState: Int, lockStateColor: String, lockNameColor: String, lockStateDesc: String) {
        when (lockState) {
            1 -> {
                tvStatus.visibility = View.GONE
                tvStatusUnlock.visibility = View.VISIBLE
                tvStatusUnlock.setBackgroundColor(Color.parseColor(lockStateColor))
                tvStatusUnlock.text = lockStateDesc
                tvStatusUnlock.setTextColor(Color.parseColor(lockNameColor))
            }

            2 -> {
                tvStatusUnlock.visibility = View.GONE
                tvStatus.visibility = View.VISIBLE
                tvStatus.text = lockStateDesc
                tvStatus.setTextColor(Color.parseColor(lockNameColor))
            }
        }
    }

    /**
     * Items flagged "join" and any other flag take the same path; only "group" differs.
     */
    fun bindItemStatus(tvStatus: TextView, tvStatusUnlock: TextView, items: MinePrivilegeListItem, activeStatus: Int, groupChat: GroupChat?, controller: BossClubController?) {
        if (items.flag == "group") {
            bindGroupStatus(tvStatus, tvStatusUnlock, items, activeStatus, groupChat, controller)
        } else if (items.flag == "join") {
            bindStatusText(tvStatus, tvStatusUnlock, items, activeStatus)
        } else {
            bindStatusText(tvStatus, tvStatusUnlock, items, activeStatus)
        }
    }

    /**
     * Rebuilds all children, so calling it again replaces the previous content. The divider is
     * added even when both lists are empty. Each row is MATCH_PARENT wide with itemSpacing on the
     * right and rowSpacing below, and activeStatus, groupChat and controller are shared by every
     * item.
     */
    fun populate(obtained: List<MinePrivilegeListItem>, notObtained: List<MinePrivilegeListItem>, activeStatus: Int, groupChat: GroupChat?, controller: BossClubController?) {
        removeAllViews()
        val obtainedRows = chunkIntoRows(obtained, activeStatus, controller)
        obtainedRows.forEach { row ->
            val view = createItemRow(row, activeStatus, groupChat, controller)
            val marginLayoutParams = LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT).also {
                it.setMargins(
                        0,
                        0,
                        itemSpacing,
                        rowSpacing)
            }
            addView(view, marginLayoutParams)
        }
        addDivider()
        val notObtainedRows = chunkIntoRows(notObtained, activeStatus, controller)
        notObtainedRows.forEach { row ->
            val view = createItemRow(row, activeStatus, groupChat, controller)
            val marginLayoutParams = LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT).also {
                it.setMargins(
                        0,
                        0,
                        itemSpacing,
                        rowSpacing)
            }
            addView(view, marginLayoutParams)
        }
    }

    /**
     * Implemented by the host to receive the GroupChat copy whose status became 2 or 3 after a
     * join request.
     */
    interface OnGroupChatChanged {
        fun onGroupChatChanged(chat: GroupChat)
    }
}
