/*
 * Builds and runs the signed-in user's personal page. onViewCreated finds each entry view, wires
 * it to onClick and sets its visibility from stored switches and child mode. It also creates a
 * MeFragmentDataLoader whose callback fills the header, levels, wallet, ranking avatars, club
 * badge and medals. Loads start from onResume, pull-to-refresh, a 1002 activity result and certain
 * UserBean events, which arrive over the EventBus the fragment joins in onCreate and leaves in
 * onDestroy. Badge state kept in unreadCount and taskState lets later calls from outside choose
 * between number badges and red dots.
 */
package com.bralefen.profile.me

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView

import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.aspsine.swipetoloadlayout.OnRefreshListener
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout
import com.engine.imageloader.FrescoImageLoader
import com.engine.logfile.LogManagerLite
import com.bralefen.base.BaseApplication
import com.bralefen.base.BaseFragment
import com.bralefen.base.permission.PermissionManager
import com.bralefen.bean.AchievementMedalListBean
import com.bralefen.bean.AuchorBean
import com.bralefen.bean.AuchorMeBean
import com.bralefen.bean.AuthorBeanHelper
import com.bralefen.childmode.ChildModeDialogHelper
import com.bralefen.childmode.ChildModePageView
import com.bralefen.effvideo.LocalVideoManager
import com.bralefen.env.AppEnvLite
import com.bralefen.fansgroup.mygroup.PersonalFansGroupActivity
import com.bralefen.guard.MyVirtualPKActivity
import com.bralefen.h5.H5UrlConstants
import com.bralefen.immerse.PaddingWindowInsets
import com.bralefen.kmusic.fragment.MyMusicMVActivity
import com.bralefen.knightgroup.activities.KnightGroupBelongsActivity
import com.bralefen.knightgroup.activities.KnightGroupListActivity
import com.bralefen.knightgroup.bean.KnightGroupMyClubInfo
import com.bralefen.knightgroup.viewholder.KnightGroupLevelHolder
import com.bralefen.lashou.nobilityconfiguration.NobilityManager
import com.bralefen.main.MainActivity
import com.bralefen.main.home.bean.TabEvent
import com.bralefen.main.message.chatlist.ChatSessionListActivity
import com.bralefen.manager.EventBusManager
import com.bralefen.manager.PreferenceManager
import com.bralefen.manager.PreferenceManagerLite
import com.bralefen.me.ChildModeSettingActivity
import com.bralefen.me.SettingActivity
import com.bralefen.me.StartLiveNotificationActivity
import com.bralefen.me.bean.StarNumBean
import com.bralefen.minisizewatch.MinisizeWatchInfo
import com.bralefen.mytask.MyAssignmentActivity
import com.bralefen.mytask.MyTaskState
import com.bralefen.network.HttpConstant
import com.bralefen.profile.adapter.AchievementAdapter
import com.bralefen.profile.me.account.NewAccountActivity
import com.bralefen.profile.ta.PersonalActivity
import com.bralefen.profile.watchhistory.MyWatchHistoryActivity
import com.bralefen.push.bean.PushAnchorLevelUpBean
import com.bralefen.ranklist.bean.RankGiftDataBean
import com.bralefen.statistics.EventAgentWrapper
import com.bralefen.user.UserUtils
import com.bralefen.user.UserUtilsLite
import com.bralefen.user.bean.UserBean
import com.bralefen.utils.ActivityJumpUtils
import com.bralefen.utils.DeviceUtils
import com.bralefen.utils.DisplayUtils
import com.bralefen.utils.JumpUtils
import com.bralefen.utils.LivingLog
import com.bralefen.utils.NumberUtils
import com.bralefen.utils.StringUtils
import com.bralefen.views.GoldBorderRoundedView
import com.bralefen.views.HostLevelView
import com.bralefen.views.RoundedImageView
import com.bralefen.knightgroup.view.UserLevelView
import com.bralefen.virtualimage.VirtualEditActivity
import com.bralefen.wallet.WalletManager
import com.bralefen.wallet.bean.WalletBean
import com.ixvavan.kuaiya.R

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * The fragment is its own click listener, so each entry registered in onViewCreated is handled by
 * the single onClick switch on view id. Most view fields have public getters and private setters
 * and stay null until onViewCreated, so later uses go through safe calls.
 */
class MeFragmentNew : BaseFragment(), View.OnClickListener {

    /**
     * Inner scroll view of the sticky layout. Its offset drives the title bar fade, and in child
     * mode its touches are swallowed.
     */
    var scrollView: ScrollView? = null
        private set
    /**
     * Starts at alpha 0 and becomes visible and clickable only as the page scrolls.
     */
    private var titleBarLayout: ViewGroup? = null
    /**
     * Shows the verified name, first from the cached current user and then from each loaded
     * author.
     */
    var verifiedNameView: TextView? = null
        private set
    /**
     * Set by updateNobleName. It stays hidden unless the author has a noble badge with a non-empty
     * configured name.
     */
    private var  nobleNameView: TextView? = null


    companion object {
        /**
         * 创建实例
         * @param argus
         */
        fun newInstance(argus: Bundle): MeFragmentNew {
            // The returned fragment reads msgIndicatorState and msgUnreadCount from these
            // arguments in onViewCreated to pick the first message badge.
            val me = MeFragmentNew()
            me.arguments = argus
            return me
        }
    }

    /**
     * Opens the about page without a native title and logs anchor_about_enter. The tag passed is
     * the literal text userId, not the uid.
     */
    private fun openAboutH5() {
        val aboutInner =
            JumpUtils.H5Inner.create(H5UrlConstants.ABOUT_URL).setShowTitle(false)
        aboutInner.setTag("userId")
        aboutInner.open()

        EventAgentWrapper.onEvent(activity, "anchor_about_enter")
    }

    private fun openCharmLevelH5() {
        val inner = JumpUtils.H5Inner.create(HttpConstant.CharmLevel.URL).setShowTitle(false)
        inner.open()
    }

    /**
     * The two flags go to getContributeUrl unchanged. The page opens full screen with sharing on
     * and the current uid attached.
     */
    private fun openContributeList() {
        val inner = JumpUtils.H5Inner.create(StringUtils.getContributeUrl(
            false,
            true
        )).setShowTitle(false)
            .setUid(UserUtilsLite.getUid()).setShowShare(true).setFullScreen(true)
        inner.open()

        EventAgentWrapper.onEvent(activity, "personal_contribute_list_click")
    }

    /**
     * clubId is filled by the loader callback. A non-null id opens the user's own club page. Null,
     * before the first load or when no club came back, opens the club list instead. Does nothing
     * while detached.
     */
    private fun openKnightGroup() {
        val activity = activity
        if (activity != null) {
            if (clubId != null) {
                KnightGroupBelongsActivity.start(activity)
            } else {
                KnightGroupListActivity.start(activity)
            }
        }
    }

    private fun openDisplayIdH5() {
        val inner: JumpUtils.H5Inner = JumpUtils.H5Inner.create(StringUtils.getDisplayIdUrl())
            .setTitle(StringUtils.getString(R.string.bux))
            .setShowTitle(false)
        inner.open()
    }

    private fun openMyMusicMV() {
        startActivity(Intent(activity, MyMusicMVActivity::class.java))
        EventAgentWrapper.onEvent(activity, "my_MV_enter")
    }

    /**
     * A URL stored under my_equipment_h5 wins, and an empty or missing value falls back to the
     * built-in page. The page opens for result with code 1002, the same code onActivityResult
     * checks before reloading.
     */
    private fun openEquipmentH5() {
        val equipmentH5 = PreferenceManagerLite.getString("my_equipment_h5")
        val inner = JumpUtils.H5Inner.create(
            if (TextUtils.isEmpty(equipmentH5)) "https://h.app.example/static/html/equipmentPublicRoom/index.html?notitle=true"
            else equipmentH5
        ).setShowTitle(false)
        inner.openForResult(activity, 1002)
    }

    /**
     * Opens the fans group page for the current uid. The two trailing numbers are passed to
     * PersonalFansGroupActivity.start as they are.
     */
    private fun openPersonalFansGroup() {
        val activity = activity
        if (activity != null) {
            val id = UserUtilsLite.getUid()
            PersonalFansGroupActivity.start(id, activity, 0, 1)
        }
    }

    private fun openUserLevelH5() {
        val inner = JumpUtils.H5Inner.create(H5UrlConstants.USER_LEVEL_URL).setShowTitle(false)
        inner.open()
        EventAgentWrapper.onEvent(activity, "me_user_level_enter")
    }

    /**
     * Only while attached, logs the entrance click with from set to 0, then opens the editor.
     */
    private fun openVirtualImageEdit() {
        val activity = activity
        if (activity != null) {
            EventAgentWrapper.onEvent(
                BaseApplication.getContext(),
                "MyImage_EntranceBtn_Click",
                "from",
                "0"
            )
            VirtualEditActivity.startEditActivity(activity)
        }
    }

    /**
     * Started with FLAG_ACTIVITY_NEW_TASK. The statistics event uses the context from AppEnvLite
     * rather than the activity.
     */
    private fun openVirtualPK() {
        val intent = Intent(context, MyVirtualPKActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        startActivity(intent)

        EventAgentWrapper.onEvent(AppEnvLite.getContext(), "wode_zhandou_entrance")
    }

    /**
     * Titles come from the chat kit's string resources. The right-hand text of the title bar links
     * to a separate history page in a fixed grey.
     */
    private fun openNobleH5() {
        val title: String = StringUtils.getString(com.qihoo.qchatkit.R.string.gift_noble_privilege)
        val url = H5UrlConstants.getNobleUrl()
        val inner: JumpUtils.H5Inner = JumpUtils.H5Inner.create(url)
            .setShowTitle(false)
            .setTitle(title)
            .setRightText(StringUtils.getString(com.qihoo.qchatkit.R.string.gift_history))
            .setRightTextColor("#979393")
            .setRightTextUrl("https://h.app.example/static/html/noble/history.html")
        inner.open()
    }

    /**
     * In child mode the settings entry opens the child mode settings screen instead of the normal
     * one. Both cases log the same two events.
     */
    private fun openSettings() {
        if (PreferenceManagerLite.isChildModeEnabled()) {
            startActivity(Intent(activity, ChildModeSettingActivity::class.java))
        } else {
            startActivity(Intent(activity, SettingActivity::class.java))
        }
        EventAgentWrapper.onEvent(activity, "setting_enter")
        EventAgentWrapper.onEvent(activity, "me_set_click")
    }

    private fun openAccount() {
        startActivity(Intent(activity, NewAccountActivity::class.java))
        EventAgentWrapper.onEvent(activity, "bralefen_account_enter")
    }

    /**
     * The help page is built from getHelpUrl with argument 0 and opened without a native title.
     */
    private fun openHelp() {
        val inner = JumpUtils.H5Inner.create(StringUtils.getHelpUrl(0)).setShowTitle(false)
        inner.open()

        EventAgentWrapper.onEvent(activity, "help_enter")
    }

    /**
     * The address is built from HttpConstant.HOST, so it follows whatever host that constant
     * holds. The page opens inside the host activity.
     */
    private fun openGameCenter() {
        EventAgentWrapper.onEvent(activity, "cooperate_game_center_click")
        JumpUtils.H5Inner.create("https://" + HttpConstant.HOST + "/web/share/banner/ssr/2020/game_center/index?notitle=true")
            .openIn(activity)
    }

    private fun openStartLiveNotification() {
        startActivity(Intent(activity, StartLiveNotificationActivity::class.java))
    }

    private fun openAnchorAchievementH5() {
        val inner: JumpUtils.H5Inner = JumpUtils.H5Inner
            .create(H5UrlConstants.ANCHOR_ACHIEVEMENT_URL)
            .setShowTitle(false)
        inner.open()
    }

    /**
     * The event is logged before the backpack page opens.
     */
    private fun openBackpack() {
        EventAgentWrapper.onEvent(activity, "wodebeibao_mine")
        val inner: JumpUtils.H5Inner = JumpUtils.H5Inner.create(H5UrlConstants.BACKPACK_URL)
            .setShowTitle(false)
        inner.open()
    }

    private fun openWatchHistory() {
        startActivity(Intent(activity, MyWatchHistoryActivity::class.java))
        EventAgentWrapper.onEvent(activity, "my_history_enter")
    }

    /**
     * Opens the task screen, then reads the taskState chosen by the last refreshTaskState call.
     * The first-visit state clears the first-visit flag. The unsigned and unopened-gift states log
     * a check-in view event.
     */
    private fun openMyTasks() {
        EventAgentWrapper.onEvent(activity, "my_tasks_click")
        val activity = activity
        activity?.startActivity(
            Intent(
                activity,
                MyAssignmentActivity::class.java
            )
        )
        // Clearing the flag means the next refreshTaskState, run on resume or after a load, no
        // longer picks fist_vist_my_task and falls through to the reward and check-in checks.
        if (taskState.getType() == "fist_vist_my_task") {
            PreferenceManager.setFirstVisitMyTask(false)
        } else if (taskState.getType() == "rewards_can_receive") {
        } else if (taskState.getType() == "unSignined") {
        }
        if (taskState.getType() == "unSignined" || taskState.getType() == "unopenGift") {
            EventAgentWrapper.onEvent(activity, "checkin_mycheck_view")
        }
    }

    /**
     * A non-empty link stored under home_shop_link takes precedence over H5UrlConstants.USER_SHOP.
     * The page is tagged as coming from store.
     */
    private fun openShop() {
        var shopUrl: String =
            PreferenceManagerLite.getString("home_shop_link", "")
        if (TextUtils.isEmpty(shopUrl)) {
            shopUrl = H5UrlConstants.USER_SHOP
        }
        val inner = JumpUtils.H5Inner.create(shopUrl)
            .setFrom("store")
            .setShowTitle(false)
        inner.open()
        EventAgentWrapper.onEvent(activity, "me_user_level_enter")
    }

    /**
     * The draft plugin check runs only after PermissionManager reports success. A refused
     * permission leaves the click with no effect.
     */
    private fun openLocalVideoDraft() {
        val manager = PermissionManager()
        manager.requestPermission(activity, object : PermissionManager.PermissionRequstCallBack {
            override fun onSuccess() {
                LocalVideoManager.checkToffeePlugin(activity)
            }

            override fun onFail() {}
        })
    }

    /**
     * Opened as a full page tagged crbt through openAsPage, unlike the other H5 entries that use
     * open().
     */
    private fun openVideoRingtone() {
        val url = "https://video.douring.com/#/cailing?lid=1097&vid=600926000000349448&sp="
        val inner = JumpUtils.H5Inner.create(url).setShowTitle(false).setFrom("crbt")
        inner.openAsPage()
        EventAgentWrapper.onEvent(activity, "video_ringtone_enter")
    }

    /**
     * Also reached by touches on the medal list, which forwards its events to the achievement
     * entry layout. The uid is added as a URL parameter and the page gets fixed title and
     * background colors.
     */
    private fun openAchievements() {

        EventAgentWrapper.onEvent(
            activity,
            "MINE_chengjiu_entrance"
        )
        JumpUtils.H5Inner.create(H5UrlConstants.ACHIEVEMENT_URL)
            .setUidParam(UserUtilsLite.getUid())
            .setTitleColor(com.qihoo.qchat.R.color.color_gray_222222)
            .setBackgroundColor(com.qihoo.qchat.R.color.color_white_ffffff).open()
    }

    /**
     * Opened inside the host activity with the from tag mall.
     */
    private fun openMall() {

        EventAgentWrapper.onEvent(activity, "me_market_click")
        val inner = JumpUtils.H5Inner.create(H5UrlConstants.MALL_URL)
            .setFrom("mall")
        inner.openIn(activity)
    }

    /**
     * Shown according to isShowGameCenter at creation. It is toggled again when a loaded
     * AuchorMeBean disagrees with the stored flag.
     */
    var gameCenterItem: MeFunctionItemView? = null
        private set
    /**
     * Entry for the dynamics feature, hidden in child mode.
     */
    private var taskView: View? = null
    /**
     * Shown only while the loaded club info has a club. INVISIBLE keeps its space otherwise.
     */
    var knightGroupBadgeLayout: FrameLayout? = null
        private set
    var knightGroupLevelHolder: KnightGroupLevelHolder? = null
        private set
    /**
     * Receives the formatted balance text, cut to 25 characters plus three dots when it is longer.
     */
    var walletTextView: TextView? = null
        private set
    var userLevelView: UserLevelView? = null
        private set
    /**
     * These three show the first three entries of the loaded rank list. Each gets the local
     * placeholder image first.
     */
    var rankAvatarFirst: RoundedImageView? = null
        private set
    var rankAvatarSecond: RoundedImageView? = null
        private set
    var rankAvatarThird: RoundedImageView? = null
        private set
    /**
     * Set from the loaded author and also from level-up push events, without a reload.
     */
    var charmLevelView: HostLevelView? = null
        private set

    /**
     * Receives the music count text from onMusicCountLoaded.
     */
    var nameTextView: TextView? = null
        private set

    /**
     * Hidden until a loaded AuchorMeBean carries vip info with a non-empty url.
     */
    private var vipInfoView: View? = null

    /**
     * Horizontal list whose AchievementAdapter receives each loaded medal list.
     */
    var achievementRecycler: RecyclerView? = null
        private set

    /**
     * Null means no club is known, which routes the knight group entry to the list screen.
     */
    private var clubId: Int? = null

    /**
     * Initial unread count taken from the arguments, -1 when none were given. It is separate from
     * unreadCount, so setMessageDotVisible does not look at it.
     */
    private var msgUnreadCount = -1

    /**
     * Last count given to setMessageCount, -1 until the first call. While it is above 0,
     * setMessageDotVisible leaves the badges alone so the number is not replaced by a dot.
     */
    private var unreadCount = -1

    /**
     * Its red dot follows whichever of refreshTaskState and setTabTipVisible ran last.
     */
    private var taskBtn: MeBtnView? = null
    private var headerView: PersonalHeaderInfoViewMe? = null

    private var messageBtn: MeBtnView? = null
    private var messageItem: MeFunctionItemView? = null


    /**
     * Whether the arguments asked for a red dot when no positive unread count is given.
     */
    private var msgIndicatorState = false

    /**
     * Written by refreshTaskState and read by openMyTasks.
     */
    private val taskState = MyTaskState()

    var avatarBorderView: GoldBorderRoundedView? =null
        private set

    /**
     * Attached to the root view once onViewCreated has set up everything else.
     */
    private val hook = MeFragmentHook()

    /**
     * Inflates without attaching, since the fragment manager adds the view to the container.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.uw, container, false)
    }

    /**
     * Subscribes here and unsubscribes in onDestroy, so the subscriptions span view recreation.
     * The handlers reach views and the loader only through safe calls.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        EventBusManager.getInstance().register(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBusManager.getInstance().unregister(this)
    }

    /**
     * Task state is recomputed here only after a load has succeeded, because the load callback
     * computes it too. Data reloads on every resume.
     */
    override fun onResume() {
        super.onResume()
        if (hasLoadedData) {
            refreshTaskState()
        }
        refreshData()
    }

    /**
     * Code 1002 matches openEquipmentH5. Only a RESULT_OK return reloads the data; other codes and
     * results are ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 1002 && resultCode == Activity.RESULT_OK) {
            dataLoader?.reload()
        }
    }

    /**
     * Created in onViewCreated. Before that, refreshData and the event handlers find it null and
     * do nothing.
     */
    private var dataLoader: MeFragmentDataLoader? = null

    /**
     * Set to true by each successful onDataLoaded and read by onResume.
     */
    private var hasLoadedData = false

    fun setHasLoadedData(loaded: Boolean) {
        hasLoadedData = loaded
    }

    /**
     * Called from the load callback with the club id, or with null when no club info came back.
     */
    fun setClubId(id: Int?) {
        clubId = id
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        (view.findViewById<View>(R.id.c8x)).also {
            // requestApplyInsets exists only from API 20, so the call is skipped below it. The
            // inset listener is installed on every version.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
                it.requestApplyInsets()
            }
            ViewCompat.setOnApplyWindowInsetsListener(it, PaddingWindowInsets())
        }

        view.findViewById<View>(R.id.c8u).let {
            it.setOnClickListener(this)
        }
        // The header starts with its info part hidden and live state off. It is kept as a local
        // that the loader callback captures.
        val personalHeaderView =
            view.findViewById<PersonalHeaderInfoViewMe>(R.id.c8t)
                .also { it.setInfoVisible(false) }.also { it.setLivingEnabled(false) }
        headerView = personalHeaderView

        val currentUser = UserUtils.getCurrentUser()
        // The cached current user is bound right away only when a token exists. Without one, the
        // header stays unbound until a load arrives.
        if (UserUtilsLite.hasToken()) {
            personalHeaderView.bindAuthor(currentUser)
        }

        (view.findViewById<MeFunctionItemView>(R.id.bz2)).also { it.setOnClickListener(this) }
        (view.findViewById<MeFunctionItemView>(R.id.elr)).also { it.setOnClickListener(this) }
        val shop = view.findViewById<MeFunctionItemView>(R.id.emh)
        // home_shop_switch defaults to 1, so the shop shows unless the stored value is something
        // else.
        shop.visibility=if(PreferenceManagerLite.getInt("home_shop_switch",1)==1) View.VISIBLE else View.GONE
        shop.setOnClickListener(this)
        gameCenterItem = (view.findViewById<MeFunctionItemView>(R.id.atc))?.also { it.setOnClickListener(this) }
        gameCenterItem?.visibility = if (UserUtilsLite.isShowGameCenter()) {
            View.VISIBLE
        } else {
            View.GONE
        }

        (view.findViewById<MeFunctionItemView>(R.id.em7)).also { fnItem ->
            fnItem.setOnClickListener(this)
            // Stays INVISIBLE, keeping its space, until the first load makes it visible.
            userLevelView = fnItem.findViewById<UserLevelView>(R.id.c8y)?.also { it.visibility = View.INVISIBLE }
        }

        (view.findViewById<MeFunctionItemView>(R.id.b4b)).also {
            it.setOnClickListener(this)
            walletTextView = it.findViewById<TextView>(R.id.bw)
            it.findViewById<TextView>(R.id.bv)
        }
        // The list item and the top message button open the same screen and always receive the
        // same badge.
        messageItem = (view.findViewById<MeFunctionItemView>(R.id.c8v))?.also {
            it.setOnClickListener(this)
        }

        (view.findViewById<MeFunctionItemView>(R.id.cgm)).also {
            it.setOnClickListener(this)
            nobleNameView = it.findViewById<TextView>(R.id.cgv)

        }


        (view.findViewById<MeFunctionItemView>(R.id.bkf)).also { view ->
            view.setOnClickListener(this)
            knightGroupBadgeLayout?.visibility = View.INVISIBLE
            knightGroupBadgeLayout = view.findViewById<FrameLayout>(R.id.ar0)
            // The holder is built on the whole item view and later bound with the loaded club
            // info.
            knightGroupLevelHolder = KnightGroupLevelHolder(view)
        }

        vipInfoView = view.findViewById<View>(R.id.es8)?.also { it.visibility = View.GONE }
        view.findViewById<MeFunctionItemView>(R.id.bv_).also { it.setOnClickListener(this) }

        (view.findViewById<MeFunctionItemView>(R.id.am1)).also { fnItem ->
            fnItem.setOnClickListener(this)
            rankAvatarFirst = fnItem.findViewById<RoundedImageView>(R.id.am2)
            rankAvatarSecond = fnItem.findViewById<RoundedImageView>(R.id.am3)
            rankAvatarThird = fnItem.findViewById<RoundedImageView>(R.id.am4)
        }

        (view.findViewById<MeFunctionItemView>(R.id.y6)).also { fnItem ->
            fnItem.setOnClickListener(this)
            // Keeps the level view and hides the neighbouring text view of this item.
            charmLevelView = fnItem.findViewById<HostLevelView>(R.id.c8s)
            val levelN: TextView = fnItem.findViewById(R.id.b3e)
            levelN.visibility=View.GONE
        }

        view.findViewById<MeFunctionItemView>(R.id.fi).also { it.setOnClickListener(this) }
        view.findViewById<MeFunctionItemView>(R.id.fy).also { it.setOnClickListener(this) }

        (view.findViewById<MeFunctionItemView>(R.id.cdh)).also { fnItem ->
            fnItem.setOnClickListener(this)
            // my_equipment_switch defaults to 0, so the equipment entry appears only when the
            // stored value is exactly 1.
            val show = PreferenceManagerLite.getInt("my_equipment_switch", 0) == 1
            if (show) {
                fnItem.visibility = View.VISIBLE
            } else {
                fnItem.visibility = View.GONE
            }
        }

        view.findViewById<MeFunctionItemView>(R.id.ce8).also { it.setOnClickListener(this) }
        (view.findViewById<MeFunctionItemView>(R.id.ce7)).also { fnItem ->
            fnItem.setOnClickListener(this)
            // Hidden unless both the virtual feature and virtual PK switches are on. onClick sends
            // this item to the image editor.
            if (!PreferenceManager.isVirtualFeatureOn() || !PreferenceManager.isVirtualPkOn()) {
                fnItem.visibility = View.GONE
            }
        }
        view.findViewById<MeFunctionItemView>(R.id.adf).also { it.setOnClickListener(this) }
        view.findViewById<MeFunctionItemView>(R.id.cdy).also { it.setOnClickListener(this) }
        view.findViewById<TextView>(R.id.c8w).also { nameTextView = it }
        view.findViewById<MeFunctionItemView>(R.id.eoa).apply {
            // When blocked, the item is hidden and never gets a listener. this@MeFragmentNew is
            // needed because inside apply, this is the item.
            if (LocalVideoManager.isFaceuBlocked()) {
                visibility = View.GONE
            } else {
                setOnClickListener(this@MeFragmentNew)
            }
        }

        view.findViewById<MeFunctionItemView>(R.id.eow).also { mfi ->
            mfi.setOnClickListener(this)
            // The label text is set in code, overriding whatever the layout holds.
            mfi.findViewById<TextView>(R.id.axg).apply { text = "第三方服务" }
        }

        view.findViewById<MeFunctionItemView>(R.id.ank).also { it.setOnClickListener(this) }

        view.findViewById<ImageView>(R.id.dgr).also { it.setOnClickListener(this) }

        (view.findViewById<View>(R.id.cxc))?.let {
            it.setOnClickListener(this)
            taskView = it
        }
        view.findViewById<MeBtnView>(com.qihoo.qchat.R.id.message)?.let {
            it.setOnClickListener(this)
            messageBtn = it
        }

        // Acts both as the click target for achievements and as the receiver of the medal list's
        // touches.
        val achievementLayout: LinearLayout = view.findViewById(R.id.c16)
        achievementLayout.setOnClickListener(this)

        // A positive msgUnreadCount shows the number. Otherwise msgIndicatorState alone shows a
        // red dot, and with neither nothing is shown. For example, a count of 3 with the flag true
        // shows 3.
        arguments?.let {
            msgIndicatorState = it.getBoolean("msgIndicatorState")
            it.getBoolean("key_checkin_indicator_state")
            msgUnreadCount = it.getInt("msgUnreadCount")
            if (msgUnreadCount > 0) {
                messageBtn?.showBadge(MeBtnView.numberStyle(), msgUnreadCount)
                messageItem?.showBadge(
                    MeBtnView.numberStyle(),
                    msgUnreadCount
                )
            } else if (msgIndicatorState) {
                messageBtn?.showBadge(MeBtnView.redDotStyle(), -1)
                messageItem?.showBadge(
                    MeBtnView.redDotStyle(),
                    -1
                )
            }
        }

        (view.findViewById<MeBtnView>(R.id.dq6))?.let { btnView ->
            btnView.setOnClickListener(this)
            taskBtn = btnView
        }

        view.findViewById<MeBtnView>(R.id.f1o).let { btnView ->
            btnView.setOnClickListener(this)
        }

        view.findViewById<MeBtnView>(R.id.c8m).let { btnView ->
            btnView.setOnClickListener(this)
        }

        scrollView =
            view.findViewById<ScrollView>(com.qihoo.qchatkit.R.id.id_stickynavlayout_innerscrollview)

        // Alpha is scrollY divided by 57. At 0 the bar is transparent and not clickable, at 28
        // pixels it is about 0.49, and at 57 it reaches 1.0. Clickability depends only on whether
        // the offset is zero.
        scrollView?.viewTreeObserver?.addOnScrollChangedListener(object :
            ViewTreeObserver.OnScrollChangedListener {
            override fun onScrollChanged() {
                scrollView?.let {
                    val scrollY: Int = it.scrollY
                    val newalpha = scrollY / 57.0
                    titleBarLayout?.alpha = newalpha.toFloat()
                    titleBarLayout?.isClickable = scrollY != 0
                }
            }
        })

        val swipeToLoadLayout =
            view.findViewById(com.qihoo.qchatkit.R.id.swipe_toLoad_layout) as SwipeToLoadLayout
        // setRefreshing(false) is the call made once loading ends.
        swipeToLoadLayout.setSwipeStyle(5)
        // The loader is bound to the uid at creation. Each callback below runs on every load and
        // overwrites the views rather than adding to them.
        dataLoader = MeFragmentDataLoader(UserUtilsLite.getUid(), object: MeFragmentDataLoader.MeFragmentDataLoadListener{
            override fun onDataLoaded(
                authorBean: AuchorBean?,
                walletBean: WalletBean?,
                rankBean: RankGiftDataBean?,
                knightGroupMyClubInfo: KnightGroupMyClubInfo?,
                achievementMedalListBean: AchievementMedalListBean?
            ) {
                // Drops the result when the context is gone or the activity is finishing. In that
                // case the refresh spinner is not stopped either.
                if (mContext == null || isActivityFinished) {
                    return
                }
                setHasLoadedData(true)
                personalHeaderView.bindAuthor(authorBean)
                userLevelView?.visibility = View.VISIBLE
                // Missing author fields fall back to level 1 and to false for official and VIP
                // club.
                userLevelView?.setLevelInfo(authorBean?.level ?: 1, authorBean?.isOfficial ?: false, authorBean?.isVIPClub ?: false, false)
                // Club info sets clubId and shows the badge. Its absence clears clubId and hides
                // the badge, so openKnightGroup switches to the list.
                if (knightGroupMyClubInfo?.clubInfo != null) {
                    setClubId(knightGroupMyClubInfo.clubInfo.clubId)
                    knightGroupBadgeLayout?.visibility = View.VISIBLE
                    knightGroupLevelHolder?.bind(knightGroupMyClubInfo.clubInfo)
                } else {
                    knightGroupBadgeLayout?.visibility = View.INVISIBLE
                    setClubId(null)
                }
                // Updates only when the bean has a list and the adapter is an AchievementAdapter.
                // A null list keeps the medals shown before.
                achievementMedalListBean?.list?.let {
                    achievementRecycler?.apply {
                        (this.adapter as? AchievementAdapter)?.setData(it)
                    }
                }
                // VIP and game center data are read only from the AuchorMeBean type. Other author
                // types leave those views as they were.
                if (authorBean is AuchorMeBean) {
                    if (authorBean.vipInfo != null && !TextUtils.isEmpty(authorBean.vipInfo.url)) {
                        vipInfoView?.visibility = View.VISIBLE
                        vipInfoView?.setOnClickListener{
                            val h5Inner = JumpUtils.H5Inner.create(authorBean.vipInfo.url).setShowTitle(false)
                            h5Inner.open()
                        }
                    } else {
                        vipInfoView?.visibility = View.GONE
                    }
                    // The stored flag is written and the entry toggled only when the server value
                    // differs from the stored one.
                    if(UserUtilsLite.isShowGameCenter() != authorBean.show_game_center) {
                        UserUtilsLite.setShowGameCenter(authorBean.show_game_center)
                        gameCenterItem?.visibility = if (authorBean.show_game_center) {
                            View.VISIBLE
                        } else {
                            View.GONE
                        }
                    }
                }

                // Shows the cached balance for the uid and asks WalletManager to refresh it. The
                // value read here was taken before that refresh call.
                val userId = UserUtilsLite.getUid()
                val balance = WalletManager.getBalance(userId)
                WalletManager.refresh(userId)

                // The HTML template is filled with the formatted balance. A text of 25 characters
                // or more is cut to its first 25 plus three dots, so 30 characters become 28, and
                // the cut text becomes a plain string.
                var content: CharSequence = Html.fromHtml(resources.getString(R.string.b9p, NumberUtils.format(balance)))
                walletTextView?.apply {
                    if (content.length >= 25) {
                        content = content.subSequence(0, 25).toString() + "..."
                    }
                    text = content
                }

                (FrescoImageLoader.getInstance().apply {
                    // All three avatars first get the placeholder, then up to three rank entries
                    // load their avatars in order. With two entries, the first two are filled and
                    // the third keeps the placeholder. A null user or avatar passes an empty url.
                    this.loadLocalImage(rankAvatarFirst, R.drawable.c8k)
                    this.loadLocalImage(rankAvatarSecond, R.drawable.c8k)
                    this.loadLocalImage(rankAvatarThird, R.drawable.c8k)
                }.also { frescoImageLoader ->
                    rankBean?.rank?.apply {
                        val size = this.size
                        if (size > 0) {
                            frescoImageLoader.loadImage(rankAvatarFirst,this[0]?.user?.avatar ?: "","user_avatar")
                        }
                        if (size > 1) {
                            frescoImageLoader.loadImage(rankAvatarSecond,this[1]?.user?.avatar ?: "","user_avatar")
                        }
                        if (size > 2) {
                            frescoImageLoader.loadImage(rankAvatarThird,this[2]?.user?.avatar ?: "","user_avatar")
                        }
                    }
                })

                // A missing author or charm level shows level 0.
                charmLevelView?.setCharmLevel(authorBean?.charmlevel ?: 0)

                /**贵族身份**/
                updateNobleName(authorBean)

                // Stops the pull-to-refresh indicator once the main views are filled.
                swipeToLoadLayout.setRefreshing(false)



                /**粉丝会动态边框**/
                avatarBorderView?.also {
                    // Rebinds the border with the freshly loaded author, replacing the cached user
                    // bound in onViewCreated.
                    it.setAuthor(authorBean, null, 0, 0, false, false)
                }
                verifiedNameView?.also {
                    it.text = authorBean?.verifiedName
                }

                // Recomputes the task badge on every load, which also covers the first load that
                // onResume skips.
                refreshTaskState()

                EventBusManager.getInstance().let {
                    // Posts TabEvent(4) to EventBus subscribers after each successful load.
                    it.eventBus.post(TabEvent(4))
                }
            }

            override fun onStarNumLoaded(starNum: StarNumBean?) = Unit

            override fun onMusicCountLoaded(musicCount: String?) {
                nameTextView?.text = musicCount
            }

            // On failure only the spinner stops, and the existing view contents stay as they were.
            override fun onLoadFailed() {
                swipeToLoadLayout.setRefreshing(false)
            }
        })
        // Pulling runs the same three requests as onResume.
        swipeToLoadLayout.setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh() {
                refreshData()
            }
        })
        // 设置粉丝会点亮数据
        val title: TextView? = view.findViewById(R.id.dz5)
        val head: GoldBorderRoundedView? = view.findViewById(R.id.dyx)
        avatarBorderView=head

        verifiedNameView =title
        // Border mode 0 and the cached current user give the border a state before any load.
        avatarBorderView?.also {
            it.setBorderMode(0)
            it.setAuthor(currentUser, null, 0, 0, false, false)
        }
        verifiedNameView?.also {
            it.text = currentUser?.verifiedName
        }

        view.findViewById<ViewGroup>(R.id.co8)
        // The scroll listener above reads this field, which starts fully transparent.
        titleBarLayout = view.findViewById<ViewGroup>(R.id.ar2)
        titleBarLayout?.alpha = 0f

        // On devices matched by DeviceUtils.isSpecialDevice, overscroll is turned off.
        if (DeviceUtils.isSpecialDevice()) {
            scrollView?.overScrollMode =View.OVER_SCROLL_NEVER
        }

        // In child mode both touch listeners return true and consume every touch, so the page
        // neither scrolls nor pulls to refresh. The dynamics entry is hidden, and a
        // ChildModePageView is added as the last child of the root with a top margin equal to the
        // sum of two dimensions.
        if (PreferenceManagerLite.isChildModeEnabled()) {
            scrollView?.setOnTouchListener(object : View.OnTouchListener {
                @SuppressLint("ClickableViewAccessibility")
                override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                    return true
                }
            })
            swipeToLoadLayout.setOnTouchListener(object : View.OnTouchListener {
                @SuppressLint("ClickableViewAccessibility")
                override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                    return true
                }
            })
            taskView?.visibility = View.GONE
            val pageView = ChildModePageView(context)
            pageView.setup()
            // The cast requires that setup has given the page view margin layout params.
            val layoutParams: ViewGroup.MarginLayoutParams =
                pageView.layoutParams as ViewGroup.MarginLayoutParams
            layoutParams.topMargin =
                (DisplayUtils.getDimenPixels(context, R.dimen.a1b) + DisplayUtils.getDimenPixels(
                    context,
                    R.dimen.kv
                ))
            (view as ViewGroup).addView(pageView)
        }

        hook.attach(view)


        achievementRecycler = view.findViewById<RecyclerView>(R.id.d_7)?.also { recyclerView ->
            // 成就列表的触摸事件交给成就入口处理
            recyclerView.setOnTouchListener(object : View.OnTouchListener {
                override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                    // Forwarding to onTouchEvent lets a tap on the list count as a click on the
                    // achievement layout, which onClick sends to openAchievements. The result
                    // tells whether the layout consumed the event.
                    return achievementLayout.onTouchEvent(event)
                }
            })
            recyclerView.layoutManager = LinearLayoutManager(this.context).also {
                it.orientation = LinearLayoutManager.HORIZONTAL
            }
            recyclerView.adapter =
                AchievementAdapter(
                    this.context, 30, 30, 10
                )
        }
    }

    /**
     * Sends three separate requests whose results come back independently through the listener.
     * Before onViewCreated creates the loader, nothing happens.
     */
    private fun refreshData() {
        dataLoader?.loadMusicCount()
        dataLoader?.loadData(UserUtilsLite.getUid())
        dataLoader?.loadStarNum()
    }

    /**
     * Picks the first matching state in this order: first task visit, claimable rewards, not
     * signed in, signed in with gift unopened, signed in, otherwise unknown. The first two need
     * tasks enabled and the rest need sign-in enabled. For example, with tasks enabled, the first
     * visit done and a reward count of 2, the state is rewards_can_receive even if the user has
     * not signed in.
     */
    fun refreshTaskState() {
        val rewardsCount = PreferenceManager.getRewardCount(UserUtilsLite.getUid())
        val rewards = rewardsCount > 0

        if (PreferenceManager.isTaskEnabled() && PreferenceManager.isFirstVisitMyTask()) {
            taskState.setType("fist_vist_my_task")
        } else if (PreferenceManager.isTaskEnabled() && rewards) {
            taskState.setType("rewards_can_receive")
        } else if (PreferenceManager.isSigninEnabled() && !UserUtils.isSigninStatus()) {
            taskState.setType("unSignined")
        } else if (PreferenceManager.isSigninEnabled() && UserUtils.isSigninStatus() && !UserUtils.isSigninOpenGift()) {
            taskState.setType("unopenGift")
        } else if (PreferenceManager.isSigninEnabled() && UserUtils.isSigninStatus()) {
            taskState.setType("Signined")
        } else {
            taskState.setType("unknown")
        }

        // MyTaskState.isShowRedDot decides whether the chosen state shows a dot.
        if (taskState.isShowRedDot) {
            taskBtn?.showBadge(MeBtnView.redDotStyle(), -1)
        } else {
            taskBtn?.hideBadge(MeBtnView.redDotStyle())
        }
    }

    /**
     * Acts only when hosted by MainActivity, so any other host ignores the click. The minisize
     * window event is posted before either the publish screen or the login screen opens.
     */
    private fun openMyDynamics() {
        val activity = activity
        if (activity is MainActivity) {
            hideMinisizeWindow()
            EventAgentWrapper.onEvent(activity, "mypage_dynamics_entry")
            if (UserUtilsLite.hasToken()) {
                activity.openDynamicPublish()
            } else {
                ActivityJumpUtils.jumpLoginActivity(this.activity!!)
            }
        }
    }


    private fun openMessages() {
        EventAgentWrapper.onEvent(activity, "me_message_click")
        val messageIntent = Intent(activity, ChatSessionListActivity::class.java)
        context!!.startActivity(messageIntent)
    }

    /**
     * The view is hidden first on every call. It shows only when the author has a noble badge and
     * the configured name is non-empty; in every other case the text is cleared and the view stays
     * gone.
     */
    private fun updateNobleName(author: AuchorBean?) {
        nobleNameView?.also {
            it.visibility=View.GONE
            if (author != null && AuthorBeanHelper.hasNobleBadge(author)) {
                val nobleBean =
                    NobilityManager.getInstance().getConfigById(author.nobleId)
                val nameStr = nobleBean.nobleName
                if (TextUtils.isEmpty(nameStr)) {
                    it.text = ""
                } else {
                    it.visibility=View.VISIBLE
                    it.text = nameStr
                }
            }else{
                it.text = ""
            }
        }
    }

    /**
     * Posts a MinisizeWatchInfo with state 0 to EventBus subscribers.
     */
    private fun hideMinisizeWindow() {
        val info = MinisizeWatchInfo()
        info.state = 0
        val manager = EventBusManager.getInstance()
        manager.eventBus.post(info)
    }

    /**
     * Routes each registered view id to its open helper, and unlisted ids fall to the empty else.
     * Only the header entry checks ChildModeDialogHelper, and a blocked click there logs and opens
     * nothing.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.atc -> {
                openGameCenter()
            }
            R.id.bv_ -> {
                openStartLiveNotification()
            }
            R.id.bz2 -> {
                openWatchHistory()
            }
            R.id.c8u -> {
                if (ChildModeDialogHelper.shouldBlockClick()) {
                    return
                }
                EventAgentWrapper.onEvent(activity, "me_mypage_click")
                PersonalActivity.start(
                    activity,
                    UserUtilsLite.getUid(),
                    "",
                    0
                )
            }
            // The list item and the top message button lead to the same chat list.
            R.id.c8v, com.qihoo.qchat.R.id.message -> {
                openMessages()
            }
            R.id.dq6 -> {
                openMyTasks()
            }
            R.id.dgr -> {
                openSettings()
            }
            R.id.elr -> {
                openBackpack()
            }
            R.id.emh ->{
                openShop()
            }
            R.id.b4b -> {
                openAccount()
            }
            R.id.y6 -> {
                openCharmLevelH5()
            }
            R.id.am1 -> {
                openContributeList()
            }
            R.id.cgm -> {
                openNobleH5()
            }
            R.id.bkf -> {
                openKnightGroup()
            }
            R.id.cdh -> {
                openEquipmentH5()
            }
            R.id.adf -> {
                openDisplayIdH5()
            }
            R.id.c16 -> {
                openAchievements()
            }
            R.id.fi -> {
                openAnchorAchievementH5()
            }
            R.id.fy -> {
                openAboutH5()
            }
            R.id.cxc -> {
                openMyDynamics()
            }
            R.id.cdy -> {
                openMyMusicMV()
            }
            R.id.ce7 -> {
                openVirtualImageEdit()
            }
            R.id.ce8 -> {
                openVirtualPK()
            }
            R.id.eoa -> {
                openLocalVideoDraft()
            }
            R.id.eow -> {
                openVideoRingtone()
            }
            R.id.em7 -> {
                openUserLevelH5()
            }
            R.id.ank -> {
                openHelp()
            }
            R.id.f1o -> {
                openPersonalFansGroup()
            }
            R.id.c8m -> {
                openMall()
            }
            else -> {
            }
        }
    }

    /**
     * The count is saved so setMessageDotVisible can tell whether a number badge is up; both
     * message views are updated together.
     */
    fun setMessageCount(count: Int) {
        unreadCount = count
        messageBtn?.let { btn ->
            if (count > 0) {
                btn.showBadge(MeBtnView.numberStyle(), count)
            } else {
                btn.hideBadge(MeBtnView.numberStyle())
            }
        }
        messageItem?.let { btn ->
            if (count > 0) {
                btn.showBadge(MeBtnView.numberStyle(), count)
            } else {
                btn.hideBadge(MeBtnView.numberStyle())
            }
        }
    }

    /**
     * Red dots apply only while no positive count came through setMessageCount. With unreadCount
     * above 0 the call returns after logging, so the number badge stays; with the initial -1 or 0
     * the dot follows show.
     */
    fun setMessageDotVisible(show: Boolean) {
        LogManagerLite.getInstance()
            .i(
                "redpoint",
                "setMessageDotVisible---unReadCount==" + unreadCount + "-----show==" + show
            )
        if (unreadCount > 0) {
            return
        }
        messageBtn?.let { btn ->
            if (show) {
                btn.showBadge(MeBtnView.redDotStyle(), -1)
            } else {
                btn.hideBadge(MeBtnView.redDotStyle())
            }
        }
        messageItem?.let { btn ->
            if (show) {
                btn.showBadge(MeBtnView.redDotStyle(), -1)
            } else {
                btn.hideBadge(MeBtnView.redDotStyle())
            }
        }
    }

    /** The check-in tip of the main tabs shows here as the task button's dot. */
    fun setTabTipVisible(visible: Boolean) {
        // This dot stays until the next refreshTaskState or another call here replaces it.
        if (visible) {
            taskBtn?.showBadge(MeBtnView.redDotStyle(), -1)
        } else {
            taskBtn?.hideBadge(MeBtnView.redDotStyle())
        }
    }

    /** New followers or visitors: the header's fans count carries a dot. */
    fun setNewFansTipVisible(visible: Boolean) {
        headerView?.setNewFansTipVisible(visible)
    }

    /**
     * Applies the charm level from the push payload directly, without reloading.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(pushUserLevel: PushAnchorLevelUpBean) {
        charmLevelView?.setCharmLevel(pushUserLevel.charmlevel)
    }

    /**
     * Always logs the errno, then reloads author data only for the listed type values. Any other
     * type causes no reload.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(userBean: UserBean) = userBean.let { bean ->
        LivingLog.logDebug("me_fragment", "ContentChanged userBean" + bean.errno)
        if (bean.type == 3 ||
            bean.type == 4 ||
            bean.type == 6 ||
            bean.type == 25 ||
            bean.type == 36 ||
            bean.type == 40 ||
            bean.type == 43 ||
            bean.type == 28 ||
            bean.type == 29
        ) {
            dataLoader?.loadData(UserUtilsLite.getUid())
        }
    }
}
