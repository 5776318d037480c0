/*
 * Shows a fan club as a card. The init block inflates the layout, finds the child views and wires
 * their click handlers once. bind then fills those views from a FansGroupCardClass and keeps it as
 * cardData. The click handlers, reduceFansCount, setClubName, setClubNotice and refreshChat all
 * read or change that stored cardData, so bind must run before any of them or before any tap that
 * reads it. updateActionButtons decides whether the chat icon, its dot and the chat action button
 * are shown for bound data, and bind, refreshChat and setShowChatPoint run it again. A group chat
 * opens either directly or through a dialog that is held by weak reference, depending on style.
 */
package com.bralefen.fansgroup

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.util.AttributeSet
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentActivity
import com.engine.imageloader.FrescoImageLoader
import com.facebook.drawee.view.SimpleDraweeView
import com.bralefen.GlobalFunctionsLite
import com.bralefen.fansgroup.beanv2.ClubInfo
import com.bralefen.bossclub.main.GroupChat
import com.bralefen.fansgroup.member.Member
import com.bralefen.fansgroup.view.HorizontalProgressBarV2
import com.bralefen.network.HttpConstant
import com.bralefen.utils.DisplayUtils
import com.bralefen.utils.JumpUtils
import com.bralefen.utils.Utils
import com.bralefen.views.RoundedImageView
import java.lang.ref.WeakReference

/**
 * 卡片样式的粉丝团
 */
class FansGroupCardView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    /**
     * Card data for one club. fansCount, fansNotice, clubName and groupChat are var so the view
     * can patch them after binding without building a new object.
     */
    data class FansGroupCardClass(
        val anchorID: String, //作者uid
        val clubId: String, //粉丝团id
        val anchorName: String, //作者名字
        val headerImage: String, //头像
        val groupStageConfig: ClubInfo.StageConfig,
        var fansCount: Long, //粉丝数量
        var fansNotice: String, //粉丝团公告
        val groupLevel: Int, //等级
        val process: Long, //当前进度值
        val colonel_uid: String, //上校id
        val target: Long, //升级到下等级所需要的经验
        val isMaxLevel: Boolean, // 是否最大等级
        val monthScore: Long, //月贡献值
        val monthRank: Long, //月排名
        var clubName: String, //粉丝团名
        val uid: String, //当前用户id
        val vipInfo: Member.VipInfo?,
        var groupChat: GroupChat? = null,
        var imChatStyle: Int = 1,
        val joinedStatus: Int, // 1: 已加入
        val rankStyle: Int = 1
    ) {
        companion object {
            /**
             * Built from HttpConstant.WEB_HOST when the companion is initialized, so every H5 tap
             * opens this same page whichever club is shown.
             */
            val defaultUrl: String =
                "https://${HttpConstant.WEB_HOST}/web/share/banner/ssr/2020/reaLoveTeam/index.html"
        }


        fun isChatStyleOne(): Boolean? {
            // With no groupChat the safe call yields null, which is not equal to 1, so the result
            // is false rather than null.
            return groupChat?.status == 1
        }

        /**
         * 当前用户是否是粉丝团管理员
         */
        fun isManager(): Boolean {
            // An empty uid counts as not a manager, even where anchorID or colonel_uid is also
            // empty and the plain equality would be true.
            return if (uid.isNotEmpty()) {
                uid == anchorID || uid == colonel_uid
            } else {
                false
            }
        }

        fun isChatStyleTwo(): Boolean {
            return groupChat?.status == 2
        }

        fun isSelf(): Boolean {
            // Unlike isManager there is no empty-uid guard here, so two empty strings count as
            // self.
            return anchorID == uid
        }

        fun hasVipInfo(): Boolean {
            return vipInfo != null
        }

        /**
         * There are three outcomes: false when the anchor views their own card, true for status 2
         * or 3 when a groupChat exists, and null when there is none. Callers treat null like false
         * by comparing the result with true.
         */
        fun isChatAvailable(): Boolean? {
            if (isSelf()) return false
            groupChat?.let {
                val style = it.status
                return style == 2 || style == 3
            }
            return null
        }
    }

    /**
     * The last chat dialog is kept weakly so this view does not keep it alive, and it is passed
     * back to showGroupChatDialog on the next tap.
     */
    private var dialogRef: WeakReference<Dialog>? = null
    /**
     * Kept between binds so that a later bind applies again the dot state set through
     * setShowChatPoint.
     */
    private var showChatPoint = false
    var listener: GroupChatListener? = null
    private var rankDialogListener: OnShowRankDialog? = null
    /**
     * Only the dialog path of the chat button uses this; while it is null, a tap in style 2 does
     * nothing.
     */
    var activity: FragmentActivity? = null
    // 1：直接打开群聊  2：以弹窗打开群聊
    var style = 1

    /**
     * Receives the anchorID when the chat action button is tapped; the view itself does nothing
     * else on that tap.
     */
    interface GroupChatListener {
        fun onChatClick(anchorId: String)
    }

    private lateinit var avatarView: RoundedImageView
    private lateinit var headerBottomView: SimpleDraweeView
    private lateinit var nameView: TextView
    private lateinit var badgeView: View
    private lateinit var levelView: TextView
    private lateinit var progressBar: HorizontalProgressBarV2
    private lateinit var noticeView: TextView
    private lateinit var fansCountView: TextView
    private lateinit var rankView: TextView

    // 聊天图标
    private var chatButton: View? = null

    // 聊天点
    private var chatPointView: View? = null
    // 聊天操作按钮
    private var chatActionView: TextView? = null

    /**
     * Set in init(context), which runs at the end of the init block, so it is ready before bind
     * uses it.
     */
    private lateinit var noticePrefix: String
    private lateinit var defaultNotice: String

    /**
     * Loads the notice prefix and the default notice (the prefix followed by a second string) that
     * bind uses when the club notice is empty.
     */
    @SuppressLint("SetTextI18n")
    private fun init(context: Context) {
        noticePrefix = context.resources.getString(R.string.i)
        defaultNotice = "$noticePrefix${context.resources.getString(R.string.O)}"

        val levelColor = context.resources.getColor(R.color.f)
    }

    /**
     * Assigned only in bind. A tap on any view whose handler reads it throws
     * UninitializedPropertyAccessException before then, which is why setShowChatPoint checks
     * isInitialized.
     */
    private lateinit var cardData: FansGroupCardClass
    /**
     * Taken from the uid passed to bind, not from cardData.uid, so it can differ from
     * cardData.isSelf().
     */
    private var isSelf: Boolean = false

    /**
     * The layout must be inflated before any findViewById here, and init(context) runs last to
     * load the strings.
     */
    init {
        inflate(context, R.layout.j, this)
        findViewById<View>(R.id.S).setOnClickListener {
            FansGroupManagerV2.getInstance().openFansGroup(cardData.anchorID)
        }
        avatarView = findViewById<RoundedImageView>(R.id.I0).apply {
            setOnClickListener {
                // The anchor gets no profile page from a tap on their own card's avatar.
                if (!isSelf) {
                    InjectHelper.getMemberInterface()?.openUserPage(context, cardData.anchorID)
                }
            }
        }
        headerBottomView = findViewById(R.id.H0)
        // Taps on the name, badge and notice all go through checkModifyClubName, which acts only
        // for managers.
        nameView = findViewById<TextView>(R.id.k1).apply {
            setOnClickListener {
                checkModifyClubName(context)
            }
        }
        badgeView = findViewById<View>(R.id.z).apply {
            setOnClickListener {
                checkModifyClubName(context)
            }
        }
        noticeView = findViewById<TextView>(R.id.s1).apply {
            setOnClickListener {
                checkModifyClubName(context)
            }
        }
        levelView = findViewById<TextView>(R.id.Z0).apply {
            typeface = GlobalFunctionsLite.getCondBlackFont()
        }
        progressBar = findViewById(R.id.J0)
        // The fan count, the rank and the two views next to them all open the same H5 page.
        fansCountView = findViewById<TextView>(R.id.d1).apply {
            setOnClickListener { openFansGroupH5() }
        }
        findViewById<View>(R.id.e1).setOnClickListener { openFansGroupH5() }
        rankView = findViewById<TextView>(R.id.g1).apply {
            setOnClickListener { openFansGroupH5() }
        }
        findViewById<View>(R.id.h1).setOnClickListener { openFansGroupH5() }
        chatButton = findViewById<View>(R.id.R).apply {
            setOnClickListener {
                // Style 1 opens the chat directly and style 2 shows it as a dialog; any other
                // value ignores the tap, as does a missing groupChat.
                when (style) {
                    1 -> {
                        val groupChat = cardData.groupChat ?: return@setOnClickListener
                        InjectHelper.getGroupChatInterface()?.openGroupChat(it.context, groupChat.groupId)
                    }
                    2 -> {
                        val value = activity ?: return@setOnClickListener
                        val groupChat = cardData.groupChat ?: return@setOnClickListener
                        val isSelf = isSelf
                        val dialog = dialogRef?.get()

                        // The landscape state fills two arguments. When the call returns a dialog,
                        // it is kept weakly for the next tap.
                        InjectHelper.getGroupChatDialogInterface()?.showGroupChatDialog(
                            dialog,
                            value,
                            groupChat.groupId,
                            cardData.anchorID,
                            DisplayUtils.isLandscape(),
                            DisplayUtils.isLandscape(),
                            isSelf
                        )?.apply {
                            dialogRef = WeakReference(this)
                        }
                    }
                }
            }
        }
        chatPointView = findViewById<View>(R.id.q)
        chatActionView = findViewById<TextView>(R.id.Q).apply {
            setOnClickListener { listener?.onChatClick(cardData.anchorID) }
        }

        init(context)
    }

    @SuppressLint("SetTextI18n")
    fun bind(data: FansGroupCardClass, uid: String) {
        cardData = data
        // For example, with uid "42" and anchorID "42" isSelf becomes true, and the avatar tap is
        // blocked.
        isSelf = uid == cardData.anchorID

        val loader = FrescoImageLoader.getInstance()
        loader.displayImage(avatarView, cardData.headerImage, "fans_group")
        loader.loadImage(headerBottomView, cardData.groupStageConfig.stageIcon)

        nameView.text = cardData.clubName

        // An empty notice falls back to defaultNotice; otherwise the prefix is put in front, so
        // both cases start with noticePrefix.
        noticeView.text =
            if (cardData.fansNotice.isEmpty()) defaultNotice else noticePrefix + cardData.fansNotice
        levelView.text = "Lv.${cardData.groupLevel}"

        // gradientColor must hold at least three entries, or indexing throws
        // ArrayIndexOutOfBoundsException.
        val levelColor: IntArray = cardData.groupStageConfig.gradientColor
        progressBar.setGradientColors(levelColor[0], levelColor[1], levelColor[2])
        // At max level only the current value is passed; otherwise progress is measured against
        // target.
        if (cardData.isMaxLevel) {
            progressBar.updateMaxProgress(cardData.process, true)
        } else {
            progressBar.updateProgress(cardData.target, cardData.process, true)
        }

        fansCountView.text = cardData.fansCount.toString()
        // For example, rank 1200 shows "999+", while rank 999 shows "999".
        rankView.text =
            if (cardData.monthRank > 999) "999+" else cardData.monthRank.toString()

        if (cardData.isManager()) {
            badgeView.visibility = View.VISIBLE
        } else {
            badgeView.visibility = View.GONE
        }

        // Uses the stored showChatPoint, so a dot requested before bind is applied now.
        updateActionButtons(cardData, showChatPoint)
    }

    private fun updateActionButtons(
        bind: FansGroupCardClass,
        showChatPoint: Boolean
    ) {
        // For a user who has not joined, all three chat views are hidden.
        if (bind.joinedStatus != 1) { //未加入，都不展示
            chatButton?.visibility = View.GONE
            chatPointView?.visibility = View.GONE
            chatActionView?.visibility = View.GONE
        } else {
            chatButton?.visibility = if (bind.isChatStyleOne() == true) View.VISIBLE else View.GONE
            // The dot appears only on top of a visible chat icon.
            if (chatButton?.visibility == View.VISIBLE) {
                chatPointView?.visibility = if (showChatPoint) View.VISIBLE else View.GONE
            } else {
                chatPointView?.visibility = View.GONE
            }
            // Both null (no groupChat) and false hide the action button.
            val showAction = bind.isChatAvailable()
            chatActionView?.apply {
                visibility = if (showAction == true) View.VISIBLE else View.GONE
                // The button is enabled and uses R.string.r only for status 2; status 3 shows it
                // disabled with R.string.s.
                val isStyleTwo = bind.isChatStyleTwo()
                isEnabled = isStyleTwo
                setText(
                    if (isStyleTwo) R.string.r else R.string.s
                )
            }
        }
    }

    //管理员编辑粉丝团信息
    private fun checkModifyClubName(context: Context) {
        // For anyone who is not a manager, taps on the name, badge and notice do nothing.
        if (cardData.isManager()) {
            startModifyClubNameActivity(
                context,
                cardData.anchorID,
                cardData.clubId,
                cardData.clubName,
                cardData.fansNotice
            )
        }
    }

    /**
     * 跳转到修改粉丝团名字页面
     */
    private fun startModifyClubNameActivity(
        activity: Context,
        authorUid: String,
        clubId: String,
        name: String,
        notice: String
    ) {
        // When Utils reports the context as a finishing activity, nothing is launched.
        if (Utils.isActivityFinishing(activity)) return
        // Passes the club's current values under these four keys.
        val intent = Intent(activity, ModifyClubNameActivity::class.java).apply {
            putExtra("anchor_uid", authorUid)
            putExtra("club_id", clubId)
            putExtra("club_name", name)
            putExtra("club_notice", notice)
        }
        activity.startActivity(intent)
    }

    //跳转至粉丝团H5页面
    private fun openFansGroupH5() {
        JumpUtils.H5Inner
            .url(FansGroupCardClass.defaultUrl)
            .start(context)
    }

    /**
     * Changes the local count and its text without a new bind. At zero it does nothing, so the
     * count cannot go below zero.
     */
    fun reduceFansCount() {
        if (cardData.fansCount > 0) {
            cardData.fansCount -= 1
            fansCountView.text = cardData.fansCount.toString()
        }
    }

    fun setClubName(name: String?) {
        // A null or empty name is ignored, and the old name stays in both cardData and the view.
        if (name.isNullOrEmpty()) return
        cardData.clubName = name
        nameView.text = name
    }

    @SuppressLint("SetTextI18n")
    fun setClubNotice(notice: String?) {
        // A null or empty notice is ignored; a new one is shown with the same prefix that bind
        // adds.
        if (notice.isNullOrEmpty()) return
        cardData.fansNotice = notice
        noticeView.text = noticePrefix + notice
    }

    //刷新聊天群数据
    fun refreshChat() {
        // Copying with status 3 makes the action button visible but disabled. Passing false hides
        // the dot without changing showChatPoint, and with no groupChat the value stays null and
        // the button stays hidden.
        val chat = cardData.groupChat
        cardData.groupChat = chat?.copy(
            status = 3
        )
        updateActionButtons(cardData, false)
    }

    /**
     * Showing the dot needs bound data so visibility can be worked out again, while hiding it acts
     * directly on the view and also works before bind.
     */
    fun setShowChatPoint(show: Boolean) {
        showChatPoint = show
        if (show) {
            if (this::cardData.isInitialized) {
                updateActionButtons(cardData, show)
            }
        } else {
            chatPointView?.visibility = View.GONE
        }
    }

    fun setRankDialogListener(rankDialogListener: OnShowRankDialog?) {
        this.rankDialogListener = rankDialogListener
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
    }

    interface OnShowRankDialog
}
