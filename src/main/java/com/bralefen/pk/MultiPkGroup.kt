/*
 * Runs the multi-person link room on a live screen, for the host (isLive true) and for a watcher.
 * Sync data enters handleSyncData: link and game room ids are applied at once. A PKJobWorker task
 * then parses the link_room member list, builds any new dynamic layout and copies changed keys
 * into the DyManager data center off the main thread. Its onComplete starts or stops each member's
 * stream through MultiLinkManager and reports to the PkGroupListener screen. Expected order is
 * init (activity and view model), initView (containers and listeners), setRenderTarget (creates
 * the link manager) and initData (ids); release drops the activity and listener. Loading views are
 * tracked per uid in loadingUsers until a first frame with the same sn and link type arrives.
 */
package com.bralefen.pk

import android.app.Activity
import android.content.Context
import android.graphics.Rect
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.FrameLayout
import androidx.core.view.ViewCompat
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.engine.logfile.LogManager
import com.engine.utils.JSONUtils
import com.bralefen.base.permission.PermissionManager
import com.bralefen.bean.AuchorBean
import com.bralefen.detail.refactor.OnLinkUpdateFrameListener
import com.bralefen.dialog.CustomDialogNew
import com.bralefen.dylayout.DyDataListener
import com.bralefen.dylayout.DyManager
import com.bralefen.dylayout.DySyncChangedData
import com.bralefen.dylayout.LinkVideoController
import com.bralefen.dylayout.utils.PKJobWorker
import com.bralefen.dylayout.virtual.DyViewListener
import com.bralefen.env.AppEnvLite
import com.bralefen.giftnew.manager.authorlist.multipk.MultipkGiftAuthorViewManager
import com.bralefen.h5plugin.bean.JSBridgeBean
import com.bralefen.immerse.MarginWindowInsets
import com.bralefen.live.bean.ItemData
import com.bralefen.live.dialog.LiveVirtualSelectDialog
import com.bralefen.live.layout.LiveLayoutManager
import com.bralefen.live.layout.bean.FpsInfo
import com.bralefen.live.utils.LiveUtils
import com.bralefen.me.realname.UnApplyRealNameActivity
import com.bralefen.network.HttpError
import com.bralefen.network.Request.ModelRequestListener
import com.bralefen.ogre.Ogre3DController
import com.bralefen.pk.bean.MemberBean
import com.bralefen.pk.bean.MultiLinkBean
import com.bralefen.pk.bean.PreviewLiveH5Bean
import com.bralefen.pk.dialog.MultiAcceptDialog
import com.bralefen.pk.dialog.MultiLinkChangeModeDialog
import com.bralefen.pk.dialog.OnVirtualLiveSelectListener
import com.bralefen.pk.dialog.PreviewLiveDialog
import com.bralefen.proom.virtualview.isJsonEmpty
import com.bralefen.thread.ThreadUtils
import com.bralefen.user.UserUtilsLite
import com.bralefen.user.net.UserNetHelper
import com.bralefen.utils.DisplayUtils
import com.bralefen.utils.JobWorker
import com.bralefen.utils.LivingLog
import com.bralefen.video_render.IVideoRenderViewInterface
import com.bralefen.video_render.RenderItemInfo
import com.bralefen.video_render.engine.TargetScreenSurface
import com.bralefen.virtuallive.info.VirtualLiveSelectInfo
import com.bralefen.virtuallive.manager.VirtualLiveRoleManager
import com.bralefen.virtuallive.view.VirtualLiveSelectView
import com.ixvavan.kuaiya.R
import com.lidroid.xutils.BaseBean
import com.prinono.zego.MultiSyncData
import com.prinono.zego.MultiSyncPull
import com.prinono.zego.lianmaipk.callback.LianmaiPkManager
import com.prinono.zego.lianmaipk.callback.LianmaiPkManagerProvider
import com.prinono.zego.linkapp.callback.LianmaiCtrlCallback
import com.prinono.zego.widgets.LianMaiInviteDialog
import com.qihoo.livecloud.hostin.sdk.event.QHLiveCloudHostInEngine
import java.util.ArrayList
import java.util.HashMap
import java.util.LinkedHashMap
import org.json.JSONException
import org.json.JSONObject

class MultiPkGroup {

    /**
     * Screen callbacks; release sets this to null, so every call goes through a null-safe call and
     * a late network or sync callback reaches nothing.
     */
    private var listener: PkGroupListener? = null
    /**
     * True on the publishing side (setLive, setHost, setPublisher). It turns off follow lookups
     * and live_link handling, and it decides whether leaving is judged by this user's uid or by
     * initUid.
     */
    private var isLive: Boolean = false
    private var liveId: String? = null
    /**
     * Owns the dynamic layout views, the member data and the data center; most state here is read
     * through dyManager.dyContext.dataCenter.
     */
    val dyManager = DyManager()
    private var ogre3DController: Ogre3DController? = null
    /**
     * Created and replaced only by setRenderTarget. Before that it is null, and every use below is
     * null-tolerant.
     */
    var linkManager: MultiLinkManager? = null
        private set
    /**
     * The host-in engine of the current link manager, or null while none exists.
     */
    val engine: QHLiveCloudHostInEngine?
        get() {
            return linkManager?.hostInEngine
        }
    val multiLinkBean: MultiLinkBean?
        get() {
            return dyManager.getMultiLink()
        }

    /**
     * Set when onComplete shows a new root view (status 1). A later sync that lands in the
     * no-layout branch uses it to call onRefreshed once and clears it; reset also clears it.
     */
    private var pendingRefresh: Boolean = false
    /**
     * The author given to initData. On a watcher, a member with this uid is played even when not
     * in linked status, and it is not stopped when it leaves the room.
     */
    private var initUid: String? = null
    /**
     * Bottom height passed to init; calcAvailableWidth subtracts it for single-column layouts.
     */
    private var extraHeight: Int = 0
    /**
     * uid to the sn and link flag for which a loading state was last shown. A first frame matching
     * both clears it. Entries are dropped when the uid leaves the room, and the map is emptied by
     * reset, release, onSwitchAccount and by a first frame that arrives while the link is
     * inactive.
     */
    private val loadingUsers = HashMap<String, LoadingUser>()
    // keyed by link room id
    private val followStates: MutableMap<String, Boolean> = LinkedHashMap()
    /**
     * A true value marks a room reported closed by onLinkRoomClosed. The next link_room sync
     * passes it to updateMembers as closed, and onStopNormalPublish clears all marks.
     */
    val linkFollowStates: Map<String, Boolean>
        get() = followStates

    /**
     * Filled by fetchMemberStates and updateUserFlag; notifyLinkMembers copies known entries onto
     * the member user beans.
     */
    val followedMap: HashMap<String, Boolean>
        get() = dyManager.dyContext.getFollowedMap()

    /**
     * Empty string while there is no link manager or it reports no mode.
     */
    val linkMode: String
        get() {
            return linkManager?.currentMode ?: ""
        }

    /**
     * When this is non-empty, the background sync loop keeps only values whose room id the data
     * center knows.
     */
    val multiLinkRoomId: String?
        get() = dyManager.getCurrentUid()

    /** The author given to initData: the watched author, or the host itself. */
    val authorId: String?
        get() = initUid

    /**
     * The layout type the screen kept when switchToPortalLayout asked for portal dynamic mode.
     * Unknown means there is nothing to request back.
     */
    private var layoutType: LiveLayoutManager.LayoutType = LiveLayoutManager.LayoutType.Unknown

    /**
     * Asks the screen for the stored type again and resets it to Unknown. It returns true only
     * when a listener exists and a type was stored; callers use true to send onLinkEnd or
     * onLayoutReset.
     */
    private fun resetLayoutTypeIfChanged(): Boolean {
        var reset = false
        listener?.let {
            if (layoutType != LiveLayoutManager.LayoutType.Unknown) {
                it.requestLayoutType(layoutType)
                layoutType = LiveLayoutManager.LayoutType.Unknown
                reset = true
            }
        }
        return reset;
    }

    private fun stopLinkManager() {
        linkManager?.autoDisconnectLink()
    }

    /**
     * requestLayoutType returns the type in effect. When that differs from the one asked for, it
     * is stored so that resetLayoutTypeIfChanged can request it later.
     */
    private fun switchToPortalLayout() {
        listener?.let {
            val expectType = LiveLayoutManager.LayoutType.PORTAL_DYNAMIC_MODE
            val actualType = it.requestLayoutType(expectType)
            if (actualType != expectType) {
                layoutType = actualType
            }
        }
    }

    /**
     * Works only while this side is publishing. The member's mode and mode_setting are applied
     * first, then video and audio are muted as the negation of the member's open flags. The
     * listener gets the local audio state, with false as the first argument.
     */
    private fun changeLocalAudioVideo(manager: MultiLinkManager, bean: MemberBean) {
        if (manager.isLinkPublishing) {
            LogManager.getInstance().i("dy_layout", "changeLocalAudioVideo uid:${bean.uid} audio:${bean.isOpenAudio()} video:${bean.isOpenVideo()} avflag:${bean.setting?.av_flags}")
            bean.setting?.let {
                val mode = it.mode
                if (mode != null) {
                    manager.changeMultiLinkMode(mode, it.mode_setting)
                    listener?.onModeChanged(bean.uid, mode)
                }
            }
            val openAudio = bean.isOpenAudio()
            manager.muteLocalVideo(!bean.isOpenVideo())
            manager.muteLocalAudio(!openAudio)
            listener?.onAvFlagsChanged(false, openAudio)
        }
    }

    /**
     * Watcher side only. It builds a comma list with a trailing comma (for example "a,b,") from
     * the non-null members and asks the server which of them the user follows.
     */
    private fun fetchMemberStates(list: List<MemberBean?>) {
        if (isLive) {
            return
        }
        val uids = StringBuilder()
        for (member in list) {
            if (member == null) {
                continue
            }
            uids.append(member.uid)
            uids.append(",")
        }
        if (TextUtils.isEmpty(uids)) {
            return
        }

        val request = object : ModelRequestListener<BaseBean> {
            // The response is read as {"users": {uid: bool}}. optBoolean gives false for any uid
            // that is missing.
            override fun onResponse(baseBean: BaseBean) {
                // The reply can arrive after release (listener null) or after the screen is gone;
                // both cases drop it.
                if (listener == null || listener?.isDestroyed() == true) {
                    return
                }
                val obj: JSONObject
                try {
                    obj = JSONObject(baseBean.data)
                } catch (e: JSONException) {
                    e.printStackTrace()
                    return
                }
                val users: JSONObject? = obj.optJSONObject("users")
                if (users == null) {
                    return
                }
                val multiLink = dyManager.getMultiLink()
                // Members are read again from dyManager at reply time, so the list passed in only
                // decides which uids are asked about.
                val members = multiLink?.members ?: return
                for (bean in members) {
                    if (bean?.user == null) {
                        continue
                    }
                    if (TextUtils.isEmpty(bean.user?.uid)) {
                        continue
                    }
                    bean.user?.uid?.let {
                        val followed = users.optBoolean(it)
                        dyManager.dyContext.setFollowed(it, followed)
                    }
                }
                listener?.onFollowStatesUpdated(followedMap)
            }

            override fun onAsyncResponse(baseBean: BaseBean) {}

            override fun onFailure(error: HttpError, errno: Int, message: String, baseBean: BaseBean?) {}
        }
        UserNetHelper.checkIsFollowed(uids.toString(), request)
    }

    /**
     * Main-thread handler; display-rect reports are posted through it after renders and rect
     * updates.
     */
    private val handler = Handler(Looper.getMainLooper())

    private var linkControl: MultiLinkControl? = null
    private var changeModeDialog: MultiLinkChangeModeDialog? = null
    private var acceptDialog: MultiAcceptDialog? = null
    private var previewLiveDialog: PreviewLiveDialog? = null
    private var customDialog: CustomDialogNew? = null

    /**
     * Closes the link control panel and every dialog. It runs on release and when normal
     * publishing starts.
     */
    private fun dismissAllDialogs() {
        stopLinkControl()
        dismissChangeModeDialog()
        dismissAcceptDialog()
        dismissVirtualSelectDialog()
        dismissPreviewLiveDialog()
        dismissCustomDialog()
    }

    /**
     * Reuses one CustomDialogNew, which its dismiss listener forgets, so the next call builds a
     * new one. The dialog cannot be cancelled by back or by an outside touch. OK asks the link
     * manager to end the link and, when isQuit, also closes the screen.
     */
    fun showDisconnectDialog(context: Context?, isQuit: Boolean = false) {
        context ?: return
        if (customDialog == null) {
            customDialog = CustomDialogNew(context)
        }
        customDialog?.setOnDismissListener {
            customDialog = null
        }
        customDialog?.setCanceledOnTouchOutside(false)
        customDialog?.setCancelable(false)
        customDialog?.setCancelText("取消")
        customDialog?.setTitleText("断开连麦")
        customDialog?.setContent("确认断开您的连麦吗?")
        customDialog?.setButtonListener(object : CustomDialogNew.DismissListener() {
            override fun onCLickOk() {
                linkManager?.requestEnd()
                if (isQuit) {
                    listener?.close()
                }
            }

            override fun onClickCancel() {}

            override fun Trigger(any: Any?) {}
        })
        customDialog?.show()
    }

    private fun dismissAcceptDialog() {
        acceptDialog?.dismiss()
    }

    private fun dismissCustomDialog() {
        customDialog?.dismiss()
    }

    /**
     * Never marks this user's own uid. A repeat call for the same sn and link type returns early,
     * except in audio mode, where the user view is muted again each time. Example: uid A recorded
     * as (s1, false). Once linking starts, isLink is true, so A is re-recorded as (s1, true) and
     * muted again. Exceptions are logged and swallowed.
     */
    private fun showLoadingView(uid: String, sn: String, hide: Boolean, hasLayout: Boolean, mode: String?) {
        try {
            val isLink = linkManager?.isLinking == true
            LivingLog.logWarning("dy_layout", "multipkgroup playVideo showLoadingView enter $uid sn=$sn  link=$isLink hide=$hide, hasLayout=$hasLayout mode=$mode")
            if (TextUtils.equals(uid, UserUtilsLite.getUid())) {
                return
            }
            val loadingUser = loadingUsers[uid]
            LivingLog.logWarning("dy_layout", "multipkgroup playVideo showLoadingView loading sn=${loadingUser?.sn} link=${loadingUser?.link} hide=$hide, hasLayout=$hasLayout mode=$mode")
            if (loadingUser != null && TextUtils.equals(loadingUser.sn, sn) && loadingUser.link == isLink && !TextUtils.equals(mode, "audio")) {
                return
            }
            if (loadingUser == null) {
                loadingUsers[uid] = LoadingUser(sn, isLink)
            } else {
                loadingUser.sn = sn
                loadingUser.link = isLink
            }
            LogManager.getInstance().i("dy_layout", "multipkgroup playVideo showLoadingView $uid=$isLink, sn=$sn, hasLayout=$hasLayout")
            // Muting the user's view is the loading state; hideLoadingView unmutes it.
            dyManager.setUserMuted(uid, true, hasLayout)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun stopLinkControl() {
        linkControl?.stop()
    }

    fun dismissLinkControl() {
        linkControl?.stop()
    }

    /**
     * Set by init and cleared by release. Dialogs, the render-target link manager and the
     * real-name screen all need it.
     */
    private var activity: FragmentActivity? = null

    /**
     * Value -1 refuses at once with status 0. Other values first require real-name verification:
     * without it, the real-name screen opens and the dialog stays open. With it, permission is
     * requested, and on success 0, 1 or 2 send status 1 with video, audio or ar mode. The ar mode
     * adds mode_setting.ar.role_id when a role (>= 0) is selected.
     */
    private fun showMultiAcceptDialog(dataBean: PreviewLiveH5Bean?) {
        if (acceptDialog == null && activity != null) {
            acceptDialog = MultiAcceptDialog(activity!!)
        }
        acceptDialog?.setOnSelectedListener { which: Int ->
            val json = JSONObject()
            when (which) {
                -1 -> {
                    json.put("status", 0)
                    viewModel?.sendStatus(json)
                }
                else -> {
                    if (!UserUtilsLite.isRealnameVerified()) {
                        activity?.let {
                            UnApplyRealNameActivity.start(it, 1, true)
                        }
                        return@setOnSelectedListener
                    }
                    PermissionManager().requestPermission(activity, object : PermissionManager.PermissionRequstCallBack {
                        override fun onSuccess() {
                            when (which) {
                                0 -> {
                                    json.put("status", 1)
                                    json.put("mode", "video")
                                }
                                1 -> {
                                    json.put("status", 1)
                                    json.put("mode", "audio")
                                }
                                2 -> {
                                    json.put("status", 1)
                                    json.put("mode", "ar")
                                    val roleid = VirtualLiveRoleManager.getSelectedRoleId()
                                    if (roleid >= 0) {
                                        val ar = JSONObject()
                                        ar.put("role_id", roleid)
                                        val modeSetting = JSONObject()
                                        modeSetting.put("ar", ar)
                                        json.put("mode_setting", modeSetting)
                                    }
                                }
                            }
                            viewModel?.sendStatus(json)
                        }

                        override fun onFail() {

                        }
                    })
                }
            }
            // Runs right after the permission request starts, not after it answers, so the dialog
            // closes while permission is still pending.
            acceptDialog?.dismiss()
            acceptDialog = null
        }
        acceptDialog?.setData(dataBean)
        acceptDialog?.show()
    }

    private fun dismissChangeModeDialog() {
        changeModeDialog?.dismiss()
    }

    /**
     * Stops when the link is blocked or the user is not real-name verified, the latter opening the
     * real-name screen. After permission, it builds a new PreviewLiveDialog each time, with the
     * bean under the "data" argument.
     */
    private fun showPreviewLiveDialog(dataBean: PreviewLiveH5Bean?) {
        if (LianMaiInviteDialog.isLinkBlocked(activity, null)) {
            return
        }
        if (!UserUtilsLite.isRealnameVerified()) {
            activity?.let {
                UnApplyRealNameActivity.start(it, 1, true)
            }
            return
        }
        PermissionManager().requestPermission(activity, object : PermissionManager.PermissionRequstCallBack {
            override fun onSuccess() {
                previewLiveDialog = PreviewLiveDialog()
                val args = Bundle()
                args.putParcelable("data", dataBean)
                previewLiveDialog?.arguments = args
                previewLiveDialog?.setListener(object : OnVirtualLiveSelectListener {
                    override fun getCurrentImageName(): String? {
                        return null
                    }

                    override fun onSelected(which: Int) {
                        val json = JSONObject()
                        when (which) {
                            0 -> {
                                json.put("mode", "video")
                            }
                            1 -> {
                                json.put("mode", "audio")
                            }
                            2 -> {
                                json.put("mode", "ar")
                                val roleid = VirtualLiveRoleManager.getSelectedRoleId()
                                if (roleid >= 0) {
                                    val ar = JSONObject()
                                    ar.put("role_id", roleid)
                                    val modeSetting = JSONObject()
                                    modeSetting.put("ar", ar)
                                    json.put("mode_setting", modeSetting)
                                }
                            }
                        }
                        // Sends only the chosen mode, with no status field, unlike the accept
                        // dialog.
                        viewModel?.sendMode(json)
                    }
                })
                // The host side passes true to setSkipRelease.
                previewLiveDialog?.setSkipRelease(isLive)
                previewLiveDialog?.dialog?.setOnDismissListener {
                    previewLiveDialog = null
                }
                activity?.let {
                    previewLiveDialog?.show(it.supportFragmentManager, "previewlink")
                }
            }

            override fun onFail() {

            }
        })
    }

    private fun dismissPreviewLiveDialog() {
        previewLiveDialog?.dismiss()
    }

    private var virtualSelectDialog: LiveVirtualSelectDialog? = null

    private fun dismissVirtualSelectDialog() {
        virtualSelectDialog?.dismiss()
    }

    /**
     * Stops every member player except initUid's.
     */
    private fun stopLinkedMembers() {
        for (uid in dyManager.dyContext.dataCenter.getMemberUidsExcept(initUid)) {
            linkManager?.stopPlay(uid)
        }
    }

    /**
     * Status bar height, read once when the group is constructed.
     */
    private val sideMargin = DisplayUtils.getStatusBarHeight(AppEnvLite.getContext())
    private var linkActive = false

    /**
     * Acts only on a change. Going inactive resets dyContext before the screen is told; going
     * active only notifies.
     */
    private fun setLinkActive(active: Boolean) {
        if (active != linkActive) {
            linkActive = active
            if (!active) {
                dyManager.dyContext.reset()
            }
            listener?.onLiveStateChanged(active)
        }
    }

    /** True while the link room has members on screen (set by the syncs through setLinkActive). */
    fun isActive(): Boolean = linkActive

    /**
     * Skips this user and members without a user bean. Feature level, position and a known follow
     * state are copied onto each user bean. The gift list pairs each uid with its live_id.
     */
    private fun notifyLinkMembers(bean: MultiLinkBean) {
        if (bean.members == null || bean.members.size == 0) {
            return
        }
        val myuid = UserUtilsLite.getUid()
        val list = ArrayList<AuchorBean>()
        val infos: ArrayList<MultipkGiftAuthorViewManager.PKMember> = ArrayList()
        val userFollowMap = followedMap
        for (member in bean.members) {
            if (member.user != null && !TextUtils.equals(myuid, member.uid)) {
                member.user.feature_level = member.featureLevel
                member.user.pos = member.pos
                list.add(member.user)

                var state = userFollowMap[member.user.uid]
                if (state != null) {
                    member.user.followed = state
                }

                infos.add(MultipkGiftAuthorViewManager.PKMember(member.uid, member.live_id))
            }
        }
        listener?.onMembersUpdated(list, infos)
    }

    /**
     * Caps the layout height in onComplete and starts from the screen height. Example: screen
     * 2000, sideMargin 80 and extraHeight 300 with one column give 2000 - 80 - 300 = 1620. With
     * two or more columns, dip2px(columnCount) is subtracted instead of extraHeight.
     */
    private fun calcAvailableWidth(columnCount: Int): Int {
        val maxWidth = DisplayUtils.getScreenHeight()
        return if (columnCount > 1) maxWidth - sideMargin - DisplayUtils.dip2px(columnCount) else maxWidth - sideMargin - extraHeight
    }

    /**
     * A null bean counts as not containing the user.
     */
    private fun hasLinkUser(bean: MultiLinkBean?, uid: String): Boolean {
        return bean?.hasUser(uid) ?: false
    }

    private fun hideLoadingView(uid: String?) {
        uid?.let {
            LogManager.getInstance().i("dy_layout", "multipkgroup playVideo hideLoadingView $uid")
            // The second argument is whether a layout is running, matching the hasLayout flag used
            // when the loading state was shown.
            dyManager.setUserMuted(it, false, dyManager.isStarted())
        }
    }

    /**
     * False when this user is not a member of the room.
     */
    private fun isSelfVideoOpen(): Boolean {
        val me = dyManager.getMember(UserUtilsLite.getUid())
        return me?.isOpenVideo ?: false
    }

    /**
     * Called with uids that just joined. Only listed members in linked status are started. The
     * rect comes from the data center while a layout runs, or from dyManager's view rect
     * otherwise. refreshLinks runs once after the loop.
     */
    private fun refreshMemberLinks(uids: List<String>) {
        if (uids.isEmpty()) {
            return
        }

        val hasLayout = dyManager.isStarted()
        val dataCenter = dyManager.dyContext.dataCenter
        val multiLink = dataCenter.getMultiLink()
        if (multiLink?.members == null || multiLink.members.size <= 0) {
            return
        }

        val multiLinkManager = linkManager ?: return

        for (member in multiLink.members) {
            if (!uids.contains(member.uid)) {
                continue
            }
            if (!member.isLinkedStatus) {
                continue
            }
            if (hasLayout) {
                val uid = member.uid
                val pos: Rect? = dataCenter.getUserRect(uid)
                multiLinkManager.startPlay(member, pos, false)
            } else {
                val pos: Rect? = dyManager.getViewRect(member.uid)
                multiLinkManager.startPlay(member, pos, false)
            }
        }
        multiLinkManager.refreshLinks()

    }

    private var viewModel: MultiViewModel? = null
    /**
     * Restarts the link manager after 1 s and replays members after 2 s, so the manager is running
     * before playback is asked for. Both read linkManager when they run.
     */
    fun scheduleRefresh(context: Context?) {
        ThreadUtils.postDelayed(Runnable {
            linkManager?.onStart()
        }, 1000L)

        ThreadUtils.postDelayed(Runnable {
            rePlayMembers(context)
        }, 2000L)
    }

    /**
     * Returns unless the room contains initUid (or this user when initUid is null) and has
     * members. With a layout, it repeats onComplete's per-member work, calling refreshLinks after
     * each member, and then reapplies forbid flags from the screen's current sync value. Without a
     * layout, members are bound into dyManager.
     */
    fun rePlayMembers(context: Context?) {
        val hasLayout = dyManager.isStarted()
        val myuid = UserUtilsLite.getUid()
        val dataCenter = dyManager.dyContext.dataCenter
        val multiLink = dataCenter.getMultiLink()
        val checkuid = initUid ?: myuid
        if (!hasLinkUser(multiLink, checkuid)) {
            return
        }
        if (multiLink?.members == null || multiLink.members.size <= 0) {
            return
        }
        if (hasLayout) {
            LogManager.getInstance().i("dy_layout", "rePlay hasLayout-hasmember")
            val multiLinkManager = linkManager;
            if (multiLinkManager != null) {
                // Null when the screen has no sync value or its value is not a MultiLinkBean;
                // forbid flags are then left alone.
                val linkedBean = listener?.getSyncValue()?.value as? MultiLinkBean
                for (member in multiLink.members) {
                    if (TextUtils.equals(member.uid, myuid)) {
                        val pos = dataCenter.getUserRect(myuid)
                        if (multiLinkManager.isLinking && !pos.isEmpty) {
                            multiLinkManager.setViewLayout(member.pos, member.uid, pos)
                        }
                        changeLocalAudioVideo(multiLinkManager, member)
                    } else {
                        if (TextUtils.isEmpty(member.sn)) {
                            continue
                        }
                        // Only linked members, or the watched author, are played.
                        if (!member.isLinkedStatus && !TextUtils.equals(initUid, member.uid)) {
                            continue
                        }
                        val pos = dataCenter.getUserRect(member.uid)
                        if (!pos.isEmpty) {
                            showLoadingView(member.uid, member.sn, !member.isOpenVideo || member.video_forbid, true, member.setting?.mode)
                        }
                        multiLinkManager.startPlay(member, pos, false)
                    }
                    multiLinkManager.refreshLinks()
                }

                linkedBean?.members?.let {
                    for (bean in it) {
                        setRemoteForbidden(1, bean.uid, bean.audio_forbid)
                        setRemoteForbidden(2, bean.uid, bean.video_forbid)
                    }
                }
            }
        } else {
            LogManager.getInstance().i("dy_layout", "rePlay noLayout-hasmember")
            // Binding the controller needs a context; members are bound even without one.
            context?.let {
                dyManager.bindLinkController(it, videoController)
            }
            dyManager.bindMembers(multiLink.members, myuid)
        }
    }

    /**
     * Pairs with resume and scheduleRefresh, which call onStart.
     */
    fun pause() {
        linkManager?.onStop()
    }

    fun setLinkManagerActive(active: Boolean) {
        linkManager?.onStopNormalPublishResult(active)
    }

    /**
     * Stops every member's player, empties the member uids and loading state, and tears down the
     * running layout and its container. Unlike reset, it keeps the ids and the link manager.
     */
    fun onSwitchAccount() {
        LogManager.getInstance().i("dy_layout", "onSwitchAccount")
        val dataCenter = dyManager.dyContext.dataCenter
        val multiLink = dataCenter.getMultiLink()
        val members = multiLink?.members;
        if (members != null) {
            for (member in members) {
                if (member == null) {
                    continue
                }
                linkManager?.stopPlay(member.uid)
            }
        }
        dataCenter.takeMemberUids()
        loadingUsers.clear()
        stopLinkControl()
        dyManager.stopRunning()
        dyManager.clearContainer()
        dyManager.onRelease()
        listener?.onClear()
    }

    fun updateUserFlag(uid: String?, isFollowed: Boolean) {
        uid?.let {
            dyManager.dyContext.setFollowed(it, isFollowed)
        }
    }

    /**
     * Clears the ids first. Players are stopped while the data center still lists members, before
     * dyManager.destroy. The link manager is destroyed, but the field keeps its reference until
     * setRenderTarget replaces it.
     */
    fun reset() {
        initUid = null
        liveId = null
        val dataCenter = dyManager.dyContext.dataCenter
        val multiLink = dataCenter.getMultiLink()
        val members = multiLink?.members;
        if (members != null) {
            for (member in members) {
                if (member == null) {
                    continue
                }
                linkManager?.stopPlay(member.uid)
            }
        }
        resetLayoutTypeIfChanged()
        pendingRefresh = false
        loadingUsers.clear()
        stopLinkControl()
        dyManager.destroy()
        listener?.onClear()
        linkManager?.destroy()
    }

    /**
     * Ability 1 is audio and 2 is video; the flag is passed straight to the mute call. Other
     * values do nothing.
     */
    fun setLocalMediaEnabled(ability: Int, enabled: Boolean) {
        if (ability == 1) {
            linkManager?.muteLocalAudio(enabled)
        } else if (ability == 2) {
            linkManager?.muteLocalVideo(enabled)
        }
    }

    fun clearLayout() {
        dyManager.markNeedUpdate()
    }

    /**
     * Type 1 passes false and type 2 passes true as changeAvFlags' first argument; other types do
     * nothing.
     */
    fun setRemoteMuted(type: Int, isMuted: Boolean) {
        if (type == 1) {
            linkManager?.changeAvFlags(false, isMuted)
        } else if (type == 2) {
            linkManager?.changeAvFlags(true, isMuted)
        }
    }

    fun setLive(isLive: Boolean) {
        this.isLive = isLive
    }

    /**
     * Kept so that setRenderTarget can hand it to any link manager it creates later.
     */
    fun setOgreController(ogre3DController: Ogre3DController) {
        this.ogre3DController = ogre3DController
        linkManager?.setOgreController(ogre3DController)
    }

    /**
     * Reaches only the current link manager; the listener is not stored for later ones.
     */
    fun setLinkUpdateListener(listener: OnLinkUpdateFrameListener?) {
        linkManager?.setUpdateFrameListener(listener)
    }

    fun setPkGroupListener(listener: PkGroupListener) {
        this.listener = listener;
    }

    /**
     * Type 1 is audio and 2 is video. The view state is set first, then the remote stream is muted
     * and the flag is written to the member bean. For video, the member's render view is also
     * released, which needs an activity. Any other type only updates the view state.
     */
    fun setRemoteForbidden(type: Int, uid: String, isForbid: Boolean) {
        LogManager.getInstance().i("dy_layout", "setRemoteAudioVideoDisable $type  $uid  $isForbid")
        dyManager.setViewState(uid, type, isForbid)
        if (type == 1) {
            linkManager?.muteRemoteAudio(uid, isForbid)
            val member = dyManager.getMember(uid)
            if (member != null) {
                member.audio_forbid = isForbid
            }
        } else if (type == 2) {
            linkManager?.muteRemoteVideo(uid, isForbid)
            val member = dyManager.getMember(uid)
            if (member != null) {
                member.video_forbid = isForbid
            }
            val renderView = dyManager.dyContext.getRenderView(uid)
            if (renderView != null && activity != null) {
                renderView.release(activity!!, false)
            }
        }
    }

    /**
     * Built once and kept for later shows. Each show refreshes it with the live id, room id and
     * current mode. A chosen mode goes to the server through LiveUtils.changeMode; cancel opens
     * the disconnect dialog.
     */
    fun showChangeModeDialog() {
        if (activity == null) {
            return
        }
        if (changeModeDialog == null) {
            changeModeDialog = MultiLinkChangeModeDialog(activity!!)
            changeModeDialog?.setChangeModeListener(object : MultiLinkChangeModeDialog.ChangeModeListener {
                override fun onModeSelected(mode: String) {
                    LiveUtils.changeMode(liveId, multiLinkRoomId, mode)
                }

                override fun onCancel() {
                    showDisconnectDialog(activity, false)
                }
            })
        }
        changeModeDialog?.updateState(liveId, multiLinkRoomId, linkManager?.currentMode ?: "")
        changeModeDialog?.show()
    }

    /**
     * Returns when the activity is finishing, or when a link manager exists but is not linking;
     * with no manager at all it goes on. isAbility is true only when this user's setting exists
     * and is not isAllowAndOpenAudio.
     */
    fun showLinkControlView(b: Activity?) {
        b ?: return
        if (b.isFinishing) {
            return
        }
        val multiLinkManager = linkManager
        if (multiLinkManager != null && !multiLinkManager.isLinking) {
            return
        }
        if (linkControl == null) {
            linkControl = MultiLinkControl(b)
            linkControl?.setOnDismissListener {
                linkControl = null
            }
        }
        val member = dyManager.getMember(UserUtilsLite.getUid())
        val isAbility = member?.setting?.let {
            !it.isAllowAndOpenAudio
        } ?: false
        linkControl?.show(b, object : LianmaiCtrlCallback {
            override fun onQuit() {
                stopLinkControl()
                showDisconnectDialog(b, false)
            }

            override fun onSwitchCamera() {
                stopLinkControl()
                listener?.onClose()
            }

            override fun onBeautyClick() {
                linkManager?.showBeautyDialog()
            }

            override fun onLargeSubtitle() {}

            override fun onVirtualSelect() {
                showVirtualSelectDialog(false)
            }

            override fun onVirtualBgSelect() {
                showVirtualSelectDialog(true)
            }

            override fun onFaceUClick() {
                stopLinkControl()
                linkManager?.showFaceDialog()
            }

            // The toggle does not switch media here; it closes the panel and opens the mode
            // dialog.
            override fun onAudioVideoToggled(isOpenVideo: Boolean) {
                stopLinkControl()
                showChangeModeDialog()
            }
        }, Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP, isSelfVideoOpen(), isAbility, linkMode)
    }

    /**
     * A new dialog is built after each dismiss, so bgThemeOnly and the "watch" image apply only
     * when it is created. Picking an item previews through changeVirtualImage; confirming applies
     * changeVirtual.
     */
    fun showVirtualSelectDialog(bgThemeOnly: Boolean) {
        if (activity == null) {
            return
        }
        if (virtualSelectDialog == null) {
            virtualSelectDialog = LiveVirtualSelectDialog(activity!!)
            virtualSelectDialog?.setVirtualSelectListener(object : VirtualLiveSelectView.VirtualSelectListener {
                override fun onItemSelected(imageStr: VirtualLiveSelectInfo, channel: Int) {
                    linkManager?.changeVirtualImage()
                }

                override fun onItemConfirmed(info: VirtualLiveSelectInfo, channel: Int) {
                    linkManager?.changeVirtual()
                }

                override fun onClose() {
                    virtualSelectDialog?.dismiss()
                }

            })
            virtualSelectDialog?.setOnDismissListener {
                virtualSelectDialog = null
            }
            virtualSelectDialog?.setSelectedImage("watch")
            virtualSelectDialog?.refreshView(false, !bgThemeOnly)
        }
        virtualSelectDialog?.show()
    }

    /**
     * A new surface needs the member views laid out on it again, so onLayoutChanged runs at once.
     */
    fun setScreenSurface(screen: TargetScreenSurface) {
        linkManager?.setTargetScreen(screen)
        onLayoutChanged()
    }

    fun getDisplayRect(uid: String): Rect? {
        return dyManager.dyContext.dataCenter.getUserRect(uid)
    }

    public fun getMember(uid: String?): MemberBean? {
        return dyManager.getMember(uid)
    }

    /**
     * Handles its keys in three stages. live_link (watchers not linking only) and live_game are
     * applied on the calling thread. Link room members, layout and key data are parsed in the
     * background. onComplete applies the results to views and players.
     */
    fun handleSyncData(syncData: MultiSyncData, context: Context) {
        val linkValue = syncData.getValue("live_link")
        if (!isLive && linkValue != null) {
            // only handled while this side is not linking itself
            val handle = linkManager?.isLinking == false
            LogManager.getInstance().i("dy_layout", "link_room_id exist:${linkValue.exists()}, handle:$handle, live_link:${linkValue.json}")
            if (handle) {
                if (linkValue.exists()) {
                    val linkRoomId = linkValue.json.optString("link_room_id")
                    if (!TextUtils.isEmpty(linkRoomId)) {
                        // Pointing the link_room sync key at the new room makes later pulls carry
                        // that room's member list.
                        MultiSyncPull.getInstance().putSyncKeyIfChanged("link_room", linkRoomId)
                        dyManager.setCurrentUid(linkRoomId)
                        listener?.onLinkRoomChanged(linkRoomId)
                    } else {
                        // An empty room id and a missing live_link both clear the current room.
                        dyManager.applyCurrentUid(null, true)
                        listener?.onLinkRoomChanged(null)
                    }
                } else {
                    dyManager.applyCurrentUid(null, true)
                    listener?.onLinkRoomChanged(null)
                }
            }
        }
        val gameValue = syncData.getValue("live_game")
        if (gameValue != null) {
            if (gameValue.exists()) {
                // An empty game_room_id clears the game room, as an absent value does.
                val gameRoomId = gameValue.json.optString("game_room_id")
                if (!TextUtils.isEmpty(gameRoomId)) {
                    listener?.onGameRoomChanged(gameRoomId)
                    dyManager.dyContext.dataCenter.setGameRoomId(gameRoomId)
                } else {
                    listener?.onGameRoomChanged(null)
                    dyManager.dyContext.dataCenter.setGameRoomId(null)
                }
            } else {
                listener?.onGameRoomChanged(null)
                dyManager.dyContext.dataCenter.setGameRoomId(null)
            }
        }
        // doInBackground writes to the data center off the main thread; onComplete does all view
        // and player work.
        PKJobWorker.execute(object : JobWorker.Task<DySyncChangedData>() {
            override fun doInBackground(): DySyncChangedData? {
                val changedValues = syncData.getValues()
                val data = DySyncChangedData()
                val dataCenter = dyManager.dyContext.dataCenter
                val linkRoomValue = syncData.getValue("link_room")
                var changed = false
                if (linkRoomValue != null) {
                    LogManager.getInstance().i("dy_layout", "link_room, exist:${linkRoomValue.hasValue()} - ${linkRoomValue.exists()}, empty:${linkRoomValue.json.isJsonEmpty()}, id:${linkRoomValue.id}")
                    // Marked changed whenever a link_room value is present, even when its members
                    // are unchanged.
                    data.isLinkRoomChanged = true
                    if (linkRoomValue.exists()) {
                        data.isLinkRoomExist = true
                        data.multiLink = linkRoomValue.parse(MultiLinkBean::class.java)
                    } else {
                        data.isLinkRoomExist = false
                    }
                    LogManager.getInstance().i("dy_layout", "linkroom data= ${data.multiLink?.members}")
                    // Defaults to the incremental path (2); a new layout below raises it to 1.
                    data.status = 2
                    if (data.isLinkRoomChanged) {
                        if (data.isLinkRoomExist) {
                            val multiLink = data.multiLink
                            if (multiLink != null) {
                                LivingLog.logInfo("dy_layout", "dataCenter.updateMultiLinkBean : ${multiLink.members}")
                                val linkRoomId = multiLink.link_room_id
                                // Only the watcher side passes closed, and only for a room that
                                // onLinkRoomClosed marked.
                                val closed = if (!isLive && linkRoomId != null) {
                                    followStates[linkRoomId] ?: false
                                } else {
                                    false
                                }
                                // updateMembers returns the uids that dropped out of the
                                // room. onComplete stops their players and clears their loading
                                // state.
                                data.uidSet = dataCenter.updateMembers(multiLink, initUid, closed)
                            } else {
                                // A room value that could not be parsed, or one that no longer
                                // exists, treats every member uid as gone.
                                data.uidSet = dataCenter.takeMemberUids()
                            }
                        } else {
                            data.uidSet = dataCenter.takeMemberUids()
                        }
                    }
                }
                // A present, non-empty layout builds a new root view. The old layout is stopped
                // first. A missing or empty layout, or a failed build, leaves status 2 with the
                // layout stopped.
                val layoutValue = syncData.getValue("live_layout")
                var layoutChanged = false
                if (layoutValue != null) {
                    val layoutJson = layoutValue.json
                    LogManager.getInstance().i("dy_layout", "live_layout, exist:${layoutValue.exists()}, empty:${layoutJson.isJsonEmpty()}, id:${layoutValue.id}")
                    if (layoutValue.exists() && !layoutJson.isJsonEmpty()) {
                        dyManager.stopRunning()
                        val rootView = dyManager.createRootView(layoutJson)
                        if (rootView != null) {
                            data.rootView = rootView
                            data.status = 1
                            layoutChanged = true
                        } else {
                            dyManager.stopRunning()
                            data.status = 2
                        }
                    } else {
                        dyManager.stopRunning()
                        data.status = 2
                    }
                }
                // With a current room id, values from other rooms are skipped. Each kept key is
                // recorded as changed. Its JSON is forwarded to the H5 side only if the data
                // center already tracked that key; containsKey is checked before putData, so a new
                // key is stored but not forwarded. Absent values remove the key.
                for (value in changedValues.values.filterNotNull()) {
                    if (!TextUtils.isEmpty(multiLinkRoomId) && !dataCenter.containsRoomId(value.id)) {
                        continue
                    }
                    val key = value.key
                    data.addKey(key)
                    if (dataCenter.containsKey(key)) {
                        data.putData(key, value.json)
                    }
                    if (value.exists()) {
                        dataCenter.putData(key, value.json)
                    } else {
                        dataCenter.removeKey(key)
                    }
                    changed = true
                }
                // A new layout has all observers notified at once. Otherwise the views bound to
                // each changed key are collected for renderUpdates.
                if (changed) {
                    if (layoutChanged) {
                        dataCenter.notifyObservers()
                        data.status = 1
                    } else {
                        for (key in data.changedKeys) {
                            dataCenter.collectChangedViews(key, data.children)
                        }
                        data.status = 2
                    }
                }
                return data
            }

            // Runs after the background work. The member-setting part at the end runs even when
            // data is null.
            override fun onComplete(data: DySyncChangedData?) {
                if (data != null) {
                    val hasLayout = dyManager.isStarted()
                    val status = data.status
                    if (data.uidSet.size > 0) {
                        val multiLinkManager = linkManager
                        if (multiLinkManager != null) {
                            for (uid in data.uidSet) {
                                loadingUsers.remove(uid)
                                // The watcher keeps playing the watched author after the author
                                // leaves the room.
                                if (!isLive && TextUtils.equals(initUid, uid)) {
                                    continue
                                }
                                multiLinkManager.stopPlay(uid)
                            }
                        }
                    }
                    LogManager.getInstance().i("dy_layout", "==============handleDyLayoutSync======hasLayout:$hasLayout, status:$status, hasH5Data:${data.dataChanged}")
                    // A status of 0 skips all view, player and H5 work.
                    if (status != 0) {
                        // Example: a layout height of 1800 against a cap of 1620 reports 1620 to
                        // the screen. pendingRefresh is set so that a later no-layout pass calls
                        // onRefreshed.
                        if (status == 1) {
                            val rootView = data.rootView
                            if (rootView != null) {
                                dyManager.showView(rootView)
                                var height = rootView.layoutHeight
                                val maxHeight = calcAvailableWidth(rootView.columnCount)
                                if (height > maxHeight) {
                                    height = maxHeight
                                }
                                listener?.onLayoutHeight(height)
                                pendingRefresh = true
                            }
                        } else if (status == 2) {
                            dyManager.renderUpdates(data.children)
                            // Posted so the seat rects are read after the changed views have
                            // rendered.
                            handler.post {
                                LivingLog.logInfo("dy_layout", "MultiPKGroup.setDisplayRect")
                                val dataCenter = dyManager.dyContext.dataCenter
                                listener?.onDisplayRect(dataCenter.getSeatRectUnion())
                            }
                        }
                        if (linkManager != null) {
                            val dataCenter = dyManager.dyContext.dataCenter
                            val myuid = UserUtilsLite.getUid()
                            val multiLink = dataCenter.getMultiLink()
                            val linkRoomChanged = data.isLinkRoomChanged
                            val hasMe = hasLinkUser(multiLink, myuid)
                            var disconnected = false
                            // The room changed and no longer lists this user, so the link manager
                            // disconnects. disconnected stops the branches below from
                            // disconnecting a second time.
                            if (linkRoomChanged && !hasMe) {
                                stopLinkManager()
                                disconnected = true
                            }
                            // The host leaves when it is missing from the room. A watcher leaves
                            // when initUid is missing, and never when initUid is null.
                            val leaveLink: Boolean
                            if (isLive) {
                                leaveLink = !hasMe
                            } else {
                                val uid = initUid
                                leaveLink = if (uid != null) !hasLinkUser(multiLink, uid) else false
                            }
                            if (hasLayout) {
                                // The previous room view is released before members are bound
                                // again or cleared.
                                dyManager.onRelease()
                                if (!leaveLink && multiLink?.members != null && multiLink.members.size > 0) {
                                    setLinkActive(true)
                                    LogManager.getInstance().i("dy_layout", "hasLayout-hasmember")
                                    switchToPortalLayout()
                                    notifyLinkMembers(multiLink)
                                    fetchMemberStates(multiLink.members)
                                    val multiLinkManager = linkManager
                                    if (multiLinkManager != null) {
                                        for (member in multiLink.members) {
                                            if (TextUtils.equals(member.uid, myuid)) {
                                                val pos = dataCenter.getUserRect(myuid)
                                                if (multiLinkManager.isLinking && !pos.isEmpty) {
                                                    multiLinkManager.setViewLayout(member.pos, member.uid, pos)
                                                }
                                                changeLocalAudioVideo(multiLinkManager, member)
                                                continue
                                            }
                                            // Other members need a stream sn. The loading state is
                                            // shown only for a non-empty seat rect, but play
                                            // starts either way.
                                            if (!TextUtils.isEmpty(member.sn)) {
                                                if (!member.isLinkedStatus && !TextUtils.equals(initUid, member.uid)) {
                                                    continue
                                                }
                                                val pos = dataCenter.getUserRect(member.uid)
                                                if (!pos.isEmpty) {
                                                    showLoadingView(member.uid, member.sn, !member.isOpenVideo || member.video_forbid, true, member.setting?.mode)
                                                }
                                                multiLinkManager.startPlay(member, pos, false)
                                                listener?.onModeChanged(member.uid, member.setting?.mode)
                                            }
                                        }
                                    }
                                } else {
                                    setLinkActive(false)
                                    LogManager.getInstance().i("dy_layout", "hasLayout-nomember")
                                    // Dynamic-mode data keeps the portal layout after the link
                                    // ends. Otherwise the stored layout type is requested back,
                                    // and only a real change sends onLinkEnd.
                                    if (dataCenter.isDynamicMode()) {
                                        switchToPortalLayout()
                                    } else if (resetLayoutTypeIfChanged()) {
                                        listener?.onLinkEnd(linkManager)
                                    }
                                    if (!disconnected && linkRoomChanged) {
                                        stopLinkManager()
                                    }
                                    if (leaveLink) {
                                        stopLinkedMembers()
                                    }
                                }
                                listener?.onDisplayRect(dataCenter.getSeatRectUnion())
                            } else {
                                // With no layout, members are bound into dyManager, which reports
                                // their rects through videoController.
                                dyManager.clearContainer()
                                if (!leaveLink && multiLink?.members != null && multiLink.members.size > 0) {
                                    setLinkActive(true)
                                    LogManager.getInstance().i("dy_layout", "noLayout-hasmember")
                                    notifyLinkMembers(multiLink)
                                    fetchMemberStates(multiLink.members)
                                    switchToPortalLayout()
                                    dyManager.bindLinkController(context, videoController)
                                    dyManager.bindMembers(multiLink.members, myuid)
                                } else {
                                    setLinkActive(false)
                                    LogManager.getInstance().i("dy_layout", "noLayout-nomember")
                                    dyManager.onRelease()
                                    if (resetLayoutTypeIfChanged()) {
                                        listener?.onLayoutReset()
                                        listener?.onLinkEnd(linkManager)
                                    }
                                    if (!disconnected && linkRoomChanged) {
                                        stopLinkManager()
                                    }
                                    if (leaveLink) {
                                        stopLinkedMembers()
                                    }
                                }
                                // Sent on every no-layout pass; the pending refresh from an
                                // earlier new layout is consumed here.
                                listener?.onClear()
                                if (pendingRefresh) {
                                    listener?.onRefreshed()
                                    pendingRefresh = false
                                }
                            }
                            // Removing the room key and the member uids makes later reads see no
                            // room after this side has left.
                            if (leaveLink) {
                                dataCenter.removeKey("link_room")
                                dataCenter.takeMemberUids()
                            }
                        }
                        if (data.dataChanged) {
                            listener?.onH5Data(data.data)
                        }
                    }
                }
                // Watcher side only. For members already known, only flags that differ are
                // applied. Unknown members get both flags applied.
                val settingValue = syncData.getValue("link_room_member_setting")
                if (settingValue != null) {
                    if (!isLive) {
                        val bean = settingValue.value as? MultiLinkBean
                        if (bean != null) {
                            for (member in bean.members) {
                                LogManager.getInstance().i("dy_layout", "link_room_member_setting  ${member.uid} - ${member.audio_forbid} - ${member.video_forbid}")
                                val current = dyManager.getMember(member.uid)
                                if (current != null) {
                                    if (current.audio_forbid != member.audio_forbid) {
                                        setRemoteForbidden(1, member.uid, member.audio_forbid)
                                    }
                                    if (current.video_forbid != member.video_forbid) {
                                        setRemoteForbidden(2, member.uid, member.video_forbid)
                                    }
                                    continue
                                }
                                setRemoteForbidden(1, member.uid, member.audio_forbid)
                                setRemoteForbidden(2, member.uid, member.video_forbid)
                            }
                        }
                    }
                }
            }
        })
    }

    fun hasLayout(): Boolean {
        return dyManager.isStarted()
    }

    /**
     * True only when the room bean exists and hasUser() reports a user.
     */
    fun hasLinkMembers(): Boolean {
        val bean = dyManager.dyContext.dataCenter.getMultiLink()
        return bean != null && bean.hasUser()
    }

    /**
     * The ids go to dyManager and to the current link manager, if any. A manager created later by
     * setRenderTarget does not receive them. liveId filters the bridge beans observed in init.
     */
    fun initData(authorId: String, liveid: String, defaultId: String) {
        LogManager.getInstance().i("dy_layout", "---multilink---MultiPkGroup initData, authorId=$authorId, liveid=$liveid, defaultId=$defaultId")
        dyManager.setupIds(authorId, liveid, defaultId)
        linkManager?.let {
            it.setLiveId(liveid)
            it.setAuthorId(authorId)
        }
        liveId = liveid
        initUid = authorId
    }

    /**
     * The container with id bw1 gets window-inset margins, and bw1 and bx9 are attached to
     * dyManager. Rect callbacks from the layout feed the link manager, then a posted display-rect
     * report and notifyRectChanged. updateMyRenderRect acts only on the host, always at position
     * 0.
     */
    fun initView(parentView: View, context: Context) {
        val container = parentView.findViewById<FrameLayout>(R.id.bw1)
        ViewCompat.setOnApplyWindowInsetsListener(container, MarginWindowInsets())
        dyManager.attachContainer(container, parentView.findViewById<FrameLayout>(R.id.bx9), context)
        dyManager.setDataListener(object : DyDataListener {
            override fun updateRenderRect(uid: String?, pos: Int, rect: Rect) {
                LogManager.getInstance().i("dy_layout", "mediaview updateRenderRect uid=$uid pos=$pos rect=$rect")
                if (linkManager != null) {
                    linkManager?.setViewLayout(pos, uid, rect)
                }
                handler.post {
                    LivingLog.logInfo("dy_layout", "MultiPKGroup.setDisplayRect")
                    val dataCenter = dyManager.dyContext.dataCenter
                    listener?.onDisplayRect(dataCenter.getSeatRectUnion())
                    dyManager.dyContext.notifyRectChanged()
                }
            }

            override fun onSyncKeyChanged(key: String, enabled: Boolean) {
                MultiSyncPull.getInstance().setSyncEnabled(key, enabled)
            }

            override fun updateMyRenderRect(uid: String?, camera: Int, rect: Rect) {
                LogManager.getInstance().i("dy_layout", "mediaview updateMyRenderRect uid=$uid camera=$camera rect = $rect")
                if (linkManager != null && isLive) {
                    linkManager?.setViewLayout(0, uid, rect)
                    dyManager.dyContext.notifyRectChanged()
                }
            }

            override fun onSyncKeys(keys: HashMap<String, String>) {
                MultiSyncPull.getInstance().updateSyncKeys(keys)
            }
        })
        dyManager.setViewListener(object : DyViewListener {
            override fun onViewClick(id: String) {
                listener?.onViewClick(id)
            }

            override fun onClear() {
                listener?.onClear()
            }

            override fun onGradient(colors: IntArray, points: FloatArray) {
                listener?.onGradient(colors, points)
            }

            override fun onBackground(src: String) {
                listener?.onBackground(src)
            }

            // A valid fps info is applied to the link manager; a null or invalid one resets the
            // fps.
            override fun onFpsInfo(uid: String, info: FpsInfo?) {
                if (info != null && info.isValid) {
                    linkManager?.setFps(info)
                } else {
                    linkManager?.resetFps()
                }
            }
        })
    }

    /**
     * Needs the activity from init, otherwise it does nothing. Any previous manager is destroyed
     * before the new one gets the ogre controller, the screen and the callbacks below.
     */
    fun setRenderTarget(screen: TargetScreenSurface) {
        LogManager.getInstance().i("dy_layout", "MultiPkGroup initLinkManager")
        val context = activity ?: return
        if (linkManager != null) {
            linkManager?.destroy()
            linkManager = null
        }
        val manager = MultiLinkManager(context)
        linkManager = manager
        ogre3DController?.let {
            manager.setOgreController(it)
        }
        linkManager?.setTargetScreen(screen)
        linkManager?.setMultiPkListener(object : MultiLinkManager.MultiPkListener {
            override fun onFirstFrameAvailable(uid: String?, sn: String?, renderType: RenderItemInfo.RenderType?) {
                this@MultiPkGroup.onFirstFrameAvailable(uid, sn, renderType)
            }

            override fun onLinkReady() {
                listener?.onLinkReady()
            }

            override fun canLink(): Boolean {
                return listener?.canLink() == true
            }

            override fun onItemDataReceived(data: ItemData?) {
                listener?.onItemDataReceived(data)
            }

            override fun onStateCode(code: Int) {
                listener?.onStateCode(code)
            }

            override fun onVideoSizeChanged(uid: String?, width: Int, height: Int) {
                listener?.onVideoSizeChanged(uid, width, height)
            }

            // The closed mark is read by the next link_room sync. On the host, other members are
            // stopped, the member list is emptied, link_room sync is turned off and the current
            // room id is cleared.
            override fun onLinkRoomClosed(linkRoomId: String?) {
                if (linkRoomId != null) {
                    followStates[linkRoomId] = true
                }
                val dataCenter = dyManager.dyContext.dataCenter
                if (isLive) {
                    dyManager.onRelease()
                    val multiLink = dataCenter.getMultiLink()
                    if (multiLink?.members != null) {
                        val myuid = UserUtilsLite.getUid()
                        for (member in multiLink.members) {
                            if (member != null && !TextUtils.equals(member.uid, myuid)) {
                                linkManager?.stopPlay(member.uid)
                            }
                        }
                    }
                    dataCenter.takeMemberUids()
                    MultiSyncPull.getInstance().setSyncEnabled("link_room", false)
                    dyManager.applyCurrentUid(null, true)
                }
            }

            override fun getMemberUids(): List<String> {
                return dyManager.dyContext.dataCenter.getMemberUids()
            }

            override fun onRemoteAvChanged(handled: Boolean, open: Boolean) {
                if (!handled) {
                    listener?.onAvFlagsChanged(true, open)
                }
            }

            // Reads getLinkBean, not getMultiLink. It restarts every other member that has an sn
            // and is linked or is the watched author; the loading state is shown only for a
            // non-empty seat rect.
            override fun onReplay() {
                val multiLink = dyManager.dyContext.dataCenter.getLinkBean()
                val members = multiLink?.members
                if (members != null) {
                    for (member in members) {
                        if (!TextUtils.equals(member.uid, UserUtilsLite.getUid()) && !TextUtils.isEmpty(member.sn)) {
                            if (!member.isLinkedStatus && !TextUtils.equals(initUid, member.uid)) {
                                continue
                            }
                            val dataCenter = dyManager.dyContext.dataCenter
                            val pos = dataCenter.getUserRect(member.uid)
                            if (!pos.isEmpty) {
                                showLoadingView(member.uid, member.sn, !member.isOpenVideo || member.video_forbid, true, member.setting?.mode)
                            }
                            linkManager?.startPlay(member, pos, false)
                        }
                    }
                }
            }

            override fun onPublishError(message: String?) {
                listener?.onPublishError()
            }

            // The seat rect for the position wins; the user rect is the fallback.
            override fun getRenderRect(pos: Int, uid: String): Rect? {
                val rect = dyManager.dyContext.dataCenter.getSeatRect(pos.toString())
                return rect ?: dyManager.dyContext.dataCenter.getUserRect(uid)
            }

            // The host drops the room view, stops every other member and clears the room id. A
            // watcher replays the room's members. Both sides then reset the context and close all
            // dialogs.
            override fun onStartNormalPublish(linkRoomId: String?) {
                LogManager.getInstance().i("dy_layout", "onStartNormalPublish, linkRoomId=$linkRoomId, isLive=$isLive")
                listener?.onStartNormalPublish()
                val myuid = UserUtilsLite.getUid()
                if (isLive) {
                    dyManager.onRelease()
                    val multiLink = dyManager.dyContext.dataCenter.getMultiLink()
                    if (multiLink?.members != null) {
                        for (member in multiLink.members) {
                            if (member != null && !TextUtils.equals(member.uid, myuid)) {
                                linkManager?.stopPlay(member.uid)
                            }
                        }
                    }
                    dyManager.applyCurrentUid(null, true)
                } else {
                    rePlayMembers(activity)
                }
                dyManager.resetContext()
                dismissAllDialogs()
            }

            override fun onLocalAvChanged(handled: Boolean, open: Boolean) {
                if (!handled) {
                    listener?.onAvFlagsChanged(false, open)
                }
            }

            override fun onMembersJoined(uids: List<String>?) {
                if (uids != null) {
                    refreshMemberLinks(uids)
                }
            }

            // Clears every closed mark, then re-enters the given room: current uid, screen notice,
            // and the link_room sync key.
            override fun onStopNormalPublish(linkRoomId: String?) {
                followStates.clear()
                LogManager.getInstance().i("dy_layout", "onStopNormalPublish, linkRoomId=$linkRoomId, isLive=$isLive")
                listener?.onStopNormalPublish()
                if (linkRoomId != null) {
                    dyManager.setCurrentUid(linkRoomId)
                    listener?.onLinkRoomChanged(linkRoomId)
                    MultiSyncPull.getInstance().putSyncKeyIfChanged("link_room", linkRoomId)
                }
            }

            // The host always publishes at position 0; a watcher takes its position from the data
            // center.
            override fun getMyPosition(): Int {
                if (isLive) {
                    return 0
                }
                val dataCenter = dyManager.dyContext.dataCenter
                return dataCenter.getPos(UserUtilsLite.getUid())
            }

            override fun onLinkEvent(key: String?, value: String?) {}

            override fun onLinkMessage(key: String?, value: String?) {}
        })
    }

    /**
     * Must run before setRenderTarget, which needs the activity. The view model is scoped to the
     * activity, so bridge events from its other users arrive here. Preview and accept events are
     * used only when their liveId matches this room's.
     */
    fun init(context: FragmentActivity, bottomHeight: Int) {
        activity = context
        extraHeight = bottomHeight
        val model = ViewModelProviders.of(context).get(MultiViewModel::class.java)
        viewModel = model
        viewModel?.previewLiveData?.observe(context, Observer<JSBridgeBean> { bean ->
            val params = bean?.extra
            if (params != null) {
                val h5Bean = JSONUtils.fromJson(PreviewLiveH5Bean::class.java, params.toString())
                if (h5Bean != null && TextUtils.equals(h5Bean.liveId, liveId)) {
                    // Marks the preview as a link preview before the dialog reads it.
                    h5Bean.isLink = true
                    showPreviewLiveDialog(h5Bean)
                }
            }
        })
        viewModel?.changeModeLiveData?.observe(context, Observer<String> { mode ->
            if (mode != null) {
                LiveUtils.changeMode(liveId, multiLinkRoomId, mode)
            }
        })
        viewModel?.acceptLiveData?.observe(context, Observer<JSBridgeBean> { bean ->
            val params = bean?.extra
            if (params != null) {
                val h5Bean = JSONUtils.fromJson(PreviewLiveH5Bean::class.java, params.toString())
                if (h5Bean != null && TextUtils.equals(h5Bean.liveId, liveId)) {
                    showMultiAcceptDialog(h5Bean)
                    // Accepting replaces an open preview dialog.
                    dismissPreviewLiveDialog()
                }
            }
        })
        viewModel?.methodLiveData?.observe(context, Observer<JSBridgeBean> { bean ->
            when (bean.method) {
                "showLinkControlView" -> showLinkControlView(activity)
                "showLinkChangeModeView" -> showChangeModeDialog()
            }
        })
    }

    /**
     * Hands raw JSON straight to dyManager, without the link-room and layout handling of the
     * MultiSyncData form.
     */
    fun handleSyncData(data: JSONObject) {
        dyManager.updateData(data)
    }

    // The watch and host screens' names for the members above.

    /** Binds the link views into the play view: as initView. */
    fun bind(parentView: View, context: Context) {
        initView(parentView, context)
    }

    /** The watched author, live and default ids: as initData. */
    fun bind(authorId: String, liveid: String, defaultId: String) {
        initData(authorId, liveid, defaultId)
    }

    /**
     * Same as handleSyncData with sync data.
     */
    fun onMultiSyncData(syncData: MultiSyncData, context: Context) {
        handleSyncData(syncData, context)
    }

    /** Asks before the multi-link is cancelled (quit: this user leaves it). */
    fun cancelLink(context: Context?, isQuit: Boolean) {
        showDisconnectDialog(context, isQuit)
    }

    fun isLinkActive(): Boolean = isActive()

    /**
     * Same as isLinking: the link manager exists and reports linking.
     */
    fun isMultiLinking(): Boolean = isLinking()

    /** A layout of the link room is on screen. */
    fun isShowing(): Boolean = hasLayout()

    /**
     * The watch screen's render view, as attachMultiPkGroup hands it over. The link manager draws on
     * the screen surface (setScreenSurface), so nothing here reads it; the watch screen gives null
     * while it makes no render view of its own.
     */
    var renderView: IVideoRenderViewInterface? = null

    /** The room's link-PK side: the screen that holds this group, when it provides one. */
    fun getLianmaiPkManager(): LianmaiPkManager? = (activity as? LianmaiPkManagerProvider)?.getLianmaiPkManager()

    /** A PK round runs in this room now. */
    fun isPkStarted(): Boolean = getLianmaiPkManager()?.isInPk() == true

    /**
     * The PK scores of this side, of the other side and of the shown rival. Only logged: the
     * multi-link layout has no score view, and PlayView.updatePkInfo, the one caller, is not called.
     */
    fun updateScore(myScore: String?, otherScore: String?, rivalScore: String?) {
        LogManager.getInstance().i("dy_layout", "multipkgroup updateScore my=$myScore other=$otherScore rival=$rivalScore")
    }

    /** The host's screen (true) publishes into the link room; a watcher's does not. */
    fun setHost(isHost: Boolean) {
        setLive(isHost)
    }

    /**
     * Publisher and host both map to setLive.
     */
    fun setPublisher(isPublisher: Boolean) {
        setLive(isPublisher)
    }

    /** Back in the foreground: the link's camera and members play again (see pause). */
    fun resume(context: Context?) {
        linkManager?.onStart()
    }

    /** Plays the room's members again, e.g. after a link that never joined gave up. */
    fun restorePlay(force: Boolean) {
        // Without force, members are replayed only while not linking; rePlayMembers still returns
        // early when the room lacks the author.
        if (force || !isLinking()) {
            rePlayMembers(activity)
        }
    }

    /** The single link's channel was left: the stream goes out through the multi-link again. */
    fun onLeave(left: Boolean) {
        // The flag goes to onStopNormalPublishResult, as in setLinkManagerActive.
        setLinkManagerActive(left)
    }

    fun destroy() {
        release()
    }

    /** This user's member entry in the link room, if they are in it. */
    fun getSelfItem(): MemberBean? {
        val myuid = UserUtilsLite.getUid()
        // Null when there is no room bean, no member list, or no entry with this user's uid.
        return multiLinkBean?.members?.firstOrNull { it != null && TextUtils.equals(it.uid, myuid) }
    }

    /** Type 1 mutes the local audio, 2 the local video. */
    fun setMute(type: Int, muted: Boolean) {
        setLocalMediaEnabled(type, muted)
    }

    /** The mute is also told to the link room (type 1 audio, 2 video). */
    fun syncMute(type: Int, muted: Boolean) {
        setRemoteMuted(type, muted)
    }

    /**
     * Answers a link invitation the way the accept dialog does: status 0 refuses, 1 accepts with
     * the mode of type (0 video, 1 audio, 2 avatar).
     */
    fun replyInvite(type: Int, id: String?, agree: Boolean) {
        // Unlike the accept dialog, the reply carries the invitation id and never adds an ar
        // role_id. Any type other than 1 or 2 accepts as video.
        val json = JSONObject()
        json.put("id", id)
        if (agree) {
            json.put("status", 1)
            json.put("mode", when (type) {
                1 -> "audio"
                2 -> "ar"
                else -> "video"
            })
        } else {
            json.put("status", 0)
        }
        viewModel?.sendStatus(json)
    }

    fun isLinking(): Boolean {
        return linkManager?.isLinking == true
    }

    /**
     * The screen is told first. While the link is inactive, all loading state is dropped. A null
     * uid or sn, or this user's own frame, clears the loading state (a null uid does nothing).
     * Otherwise it clears only when the sn and the link flag match. Example: recorded (s1, false)
     * and a PlayerLink frame for s1 give a mismatch, so loading stays until a non-link frame for
     * s1 arrives or the entry is replaced.
     */
    fun onFirstFrameAvailable(uid: String?, sn: String?, renderType: RenderItemInfo.RenderType?) {
        listener?.onFirstFrameAvailable(uid, sn, renderType)
        if (!linkActive) {
            loadingUsers.clear()
            return
        }
        val isLink = renderType == RenderItemInfo.RenderType.PlayerLink
        LogManager.getInstance().i("dy_layout", "multipkgroup onFirstFrameAvailable  uid=$uid, sn=$sn, renderType=$renderType,  link=$isLink")
        if (uid == null || sn == null || TextUtils.equals(uid, UserUtilsLite.getUid())) {
            hideLoadingView(uid)
            return
        }
        val loadingUser = loadingUsers[uid]
        Log.e("dy_layout", "multipkgroup onFirstFrameAvailable loadingUser = ${loadingUser?.link}-$isLink  sn=${loadingUser?.sn}-$sn")
        Log.e("dy_layout", "multipkgroup onFirstFrameAvailable loadingUser mode = ${dyManager.getMember(uid)?.setting?.mode}");

        if (loadingUser != null && loadingUser.link == isLink && TextUtils.equals(loadingUser.sn, sn)) {
            // An audio-mode member keeps its muted view even after a matching frame.
            if (!TextUtils.equals(dyManager.getMember(uid)?.setting?.mode, "audio")) {
                hideLoadingView(uid)
            }
        } else {
            LivingLog.logInfo("dy_layout", "multipkgroup ignore hideLoadingView $uid  link=$isLink, sn=$sn")
        }
        LivingLog.logInfo("dy_layout", "multipkgroup onFirstFrameAvailable put $uid=$isLink sn=$sn")
        // Forbid flags from the data center are reapplied once frames flow.
        val user = dyManager.dyContext.dataCenter.findMember(uid);
        if (user != null) {
            setRemoteForbidden(1, uid, user.audio_forbid)
            setRemoteForbidden(2, uid, user.video_forbid)
        }
    }

    /**
     * Only re-lays out playing members; it starts no new playback. Without a layout,
     * dyManager.prepare runs instead.
     */
    fun onLayoutChanged() {
        val hasLayout = dyManager.isStarted()
        val myuid = UserUtilsLite.getUid()
        val dataCenter = dyManager.dyContext.dataCenter

        val multiLink = dataCenter.getMultiLink()
        if (multiLink?.members == null || multiLink.members.size <= 0) {
            return
        }
        if (hasLayout) {
            LogManager.getInstance().i("dy_layout", "onLayoutChanged hasLayout-hasmember")
            linkManager?.let { multiLinkManager ->
                for (member in multiLink.members) {
                    if (TextUtils.equals(member.uid, myuid)) {
                        val pos = dataCenter.getUserRect(myuid)
                        if (multiLinkManager.isLinking && !pos.isEmpty) {
                            multiLinkManager.setViewLayout(member.pos, member.uid, pos)
                        }
                    } else if (!TextUtils.isEmpty(member.sn)) {
                        if (member.isLinkedStatus || TextUtils.equals(initUid, member.uid)) {
                            val pos = dataCenter.getUserRect(member.uid)
                            if (!pos.isEmpty) {
                                multiLinkManager.setViewLayout(member.pos, member.uid, pos)
                            }
                        }
                    }
                }
                multiLinkManager.refreshLinks()
            }
        } else {
            LogManager.getInstance().i("dy_layout", "onLayoutChanged noLayout-hasmember")
            dyManager.prepare()
        }
    }

    /**
     * The flag goes to onPrepareNormalPublishResult.
     */
    fun setLinkManagerMuted(mute: Boolean) {
        linkManager?.onPrepareNormalPublishResult(mute)
    }

    /**
     * The link manager is destroyed but the field keeps its reference; the activity and listener
     * are dropped last, after the dialogs close.
     */
    fun release() {
        dismissAllDialogs()
        loadingUsers.clear()
        linkManager?.destroy()
        dyManager.destroyContext()
        listener = null
        stopLinkControl()
        ogre3DController = null
        activity = null
    }

    /**
     * Passed to bindLinkController in the no-layout paths. Rect updates go to the link manager,
     * and tapping a video opens the disconnect dialog.
     */
    private val videoController = object : LinkVideoController {
        override fun onRectUpdated(pos: Int, uid: String?, rect: Rect) {
            linkManager?.setViewLayout(pos, uid, rect)
        }

        override fun onVideoClick(bean: MemberBean?, context: Context?) {
            showDisconnectDialog(context)
        }
    }

}
