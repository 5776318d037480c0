package com.bralefen.guard.dialog

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import android.widget.TextView
import com.bralefen.bean.comment.PKActionItem
import com.bralefen.bean.comment.VirtualPKInfo
import com.bralefen.env.AppEnvLite
import com.bralefen.guard.dialog.bean.TabItem
import com.bralefen.guard.dialog.bean.VirtualGuardInfo
import com.bralefen.guard.dialog.holder.OccupiedView
import com.bralefen.guard.dialog.holder.RandomExpeditionView
import com.bralefen.guard.dialog.holder.VirtualBaseHolder
import com.bralefen.guard.dialog.holder.VirtualGuardListener
import com.bralefen.guard.dialog.holder.VirtualH5View
import com.bralefen.guard.dialog.holder.VirtualHallMixView
import com.bralefen.guard.dialog.holder.VirtualHallView
import com.bralefen.guard.dialog.holder.VirtualPKView
import com.bralefen.guard.dialog.net.VirtualGuardNet
import com.bralefen.guard.model.GuardAdapterBean
import com.bralefen.guard.model.H5RouteBean
import com.bralefen.network.HttpError
import com.bralefen.network.HttpTask
import com.bralefen.network.Request.ModelRequestListener
import com.bralefen.statistics.EventAgentWrapper
import com.bralefen.user.UserUtilsLite
import com.bralefen.utils.ToastUtils
import com.bralefen.virtualimage.view.VirtualImageTextureView
import com.ixvavan.kuaiya.R

/**
 * Whether the fight page offers the two ways of paying (beans and shells) and takes its taller
 * form. Off until setEnabled(true) is called.
 */
var enabled = false

/**
 * The guard of a live room, or of a user in the arena. loadData asks the server for the guard's
 * tabs and shows them in a strip: the "fight" tab is the fight page (the guard, its blood and the
 * gifts that fight it); each tab's page is made by VirtualBaseHolder (the hall, the mixed hall, an
 * H5 page, the random expedition and the expedition history), but "invade", which goes back to
 * the host through onAction, and the host opens the expedition list.
 */
class VirtualGuardDialog(private val activity: Activity) : Dialog(activity, com.qihoo.qchatkit.R.style.CustomDialog) {

    interface VirtualGuardDialogListener {
        fun onDismiss()

        /** A tab asked the host for an action; fromGuardDialog is always true from here. */
        fun onAction(fromGuardDialog: Boolean, action: String)

        /** The guard changed hands after a fight; bIsAnimate asks the pendant to play it in. */
        fun onPluginChanged(plugin: VirtualPKInfo.Plugin, bIsAnimate: Boolean)
    }

    private var listener: VirtualGuardDialogListener? = null
    private val tabStrip = LinearLayout(activity)
    private val pageContainer = FrameLayout(activity)
    private val pkView = VirtualBaseHolder.createView(TabItem().apply { tabType = "fight" }, activity) as VirtualPKView
    private val pages = HashMap<TabItem, View>()
    private var loadTask: HttpTask? = null
    private var tabs: List<TabItem> = emptyList()

    /** 1 idle, 0 while the pendant plays an animation; a new guard image is faded in only when idle. */
    private var animStatus = 1
    private var guardBean: GuardAdapterBean? = null
    private var acTime = 0
    private var uplineUid: String? = null
    private var downlineUid: String? = null
    private var virtualArray: VirtualImageTextureView.PngVirtualArray? = null
    private var pkTime = 0L
    private var source: String? = ""
    private var pkProgress: PKActionItem.PKProgress? = null
    private var pkList: List<String>? = null
    private var arenaMode = false

    private var liveId: String? = null
    private var queryUid: String? = null
    private var streamId: String? = null
    private var broadcasterSide = false
    private var fromPk = false

    init {
        val root = LinearLayout(activity)
        root.orientation = LinearLayout.VERTICAL
        root.setBackgroundColor(Color.parseColor("#F0202028"))
        val strip = HorizontalScrollView(activity)
        strip.isHorizontalScrollBarEnabled = false
        tabStrip.orientation = LinearLayout.HORIZONTAL
        strip.addView(tabStrip)
        root.addView(strip)
        root.addView(pageContainer, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        setContentView(root)
        window?.let {
            it.setGravity(Gravity.BOTTOM)
            it.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
        }
        pkView.guardListener = object : VirtualGuardListener {
            override fun onTabSelected(position: Int, topTabItem: TabItem?) {
                // 1: the gift took the guard spot; the new guard goes to the pendant.
                if (position == 1) {
                    topTabItem?.plugin?.let { listener?.onPluginChanged(it, true) }
                }
            }

            override fun onConfirm() {
                dismiss()
            }

            override fun onCancel() {
                dismiss()
            }

            override fun onRouteClick(first: H5RouteBean?) {
                val action = first?.actionType ?: return
                dismiss()
                listener?.onAction(true, action)
            }
        }
        setOnDismissListener {
            loadTask?.cancel()
            loadTask = null
            listener?.onDismiss()
        }
    }

    fun setListener(l: VirtualGuardDialogListener?) {
        listener = l
    }

    fun setAnimStatus(status: Int) {
        animStatus = status
    }

    /** The room paused or cleared its guard: a pending load stops and the dialog closes. */
    fun resetState() {
        loadTask?.cancel()
        loadTask = null
        pkProgress = null
        guardBean = null
        if (isShowing) {
            dismiss()
        }
    }

    fun setGuardBean(bean: GuardAdapterBean?) {
        guardBean = bean
    }

    /** acTime: the activity's time the open came with; the two uids: the linked-mic pair, if any. */
    fun setExtraParams(acTime: Int, uplineUid: String?, downlineUid: String?) {
        this.acTime = acTime
        this.uplineUid = uplineUid
        this.downlineUid = downlineUid
    }

    fun setVirtualArray(array: VirtualImageTextureView.PngVirtualArray?, time: Long) {
        virtualArray = array
        pkTime = time
        if (pkView.tabItem != null) {
            pkView.updateVirtual(array, time, animStatus == 1)
        }
    }

    fun setSource(source: String?) {
        this.source = source
    }

    fun setPKProgress(progress: PKActionItem.PKProgress?) {
        pkProgress = progress
        if (progress != null && pkView.tabItem != null) {
            pkView.updateProgress(progress)
        }
    }

    /** The uids of the PK the invite is for; the first one's guard is the one fought. */
    fun setPKList(list: List<String>?) {
        pkList = list
    }

    fun setArenaMode(arena: Boolean) {
        arenaMode = arena
    }

    /** The arena's form of loadData, for a user's guard seen from the arena. */
    fun setUserInfo(isGift: Boolean, fromPk: Boolean, liveId: String?, streamId: String?, queryUid: String?, broadcasterSide: Boolean, event: String?) {
        loadData(isGift, fromPk, liveId, streamId, queryUid, broadcasterSide, event)
    }

    /**
     * Asks for the guard info of queryUid (a user, or a monster's role key) and builds its tabs;
     * event, when given, is reported as the open's statistics event.
     */
    fun loadData(isGift: Boolean, fromPk: Boolean, liveId: String?, streamId: String?, queryUid: String?, broadcasterSide: Boolean, event: String?) {
        this.liveId = liveId
        this.queryUid = queryUid
        this.streamId = streamId
        this.fromPk = fromPk
        this.broadcasterSide = broadcasterSide
        if (!TextUtils.isEmpty(event)) {
            EventAgentWrapper.onEvent(AppEnvLite.getContext(), event)
        }
        loadTask?.cancel()
        loadTask = VirtualGuardNet.requestVirtualGuardInfo(queryUid ?: "", object : ModelRequestListener<VirtualGuardInfo?> {
            override fun onResponse(response: VirtualGuardInfo?) {
                loadTask = null
                val list = ArrayList<TabItem>()
                response?.left?.let { list.addAll(it) }
                response?.right?.let { list.addAll(it) }
                showTabs(list, isGift)
            }

            override fun onFailure(error: HttpError?, errno: Int, msg: String?, response: VirtualGuardInfo?) {
                loadTask = null
                if (!msg.isNullOrEmpty()) {
                    ToastUtils.showErrorToast(AppEnvLite.getContext(), msg)
                }
            }

            override fun onAsyncResponse(t: VirtualGuardInfo?) {
            }
        })
    }

    private fun showTabs(list: List<TabItem>, isGift: Boolean) {
        tabs = list
        pages.clear()
        tabStrip.removeAllViews()
        val pad = (12 * activity.resources.displayMetrics.density).toInt()
        list.forEach { tab ->
            val tabView = TextView(activity)
            tabView.text = tab.tabName
            tabView.setPadding(pad, pad, pad, pad)
            tabView.setTextColor(activity.resources.getColor(R.color.color_white_efece2))
            tabView.setOnClickListener { selectTab(tab) }
            tabStrip.addView(tabView)
        }
        // The fight tab opens first; a gift-panel open has nothing else to show.
        val first = list.firstOrNull { it.tabType == "fight" } ?: if (isGift) null else list.firstOrNull()
        first?.let { selectTab(it) }
    }

    private fun selectTab(tab: TabItem) {
        for (i in 0 until tabStrip.childCount) {
            tabStrip.getChildAt(i).isSelected = tabs.getOrNull(i) === tab
            tabStrip.getChildAt(i).alpha = if (tabs.getOrNull(i) === tab) 1f else 0.6f
        }
        when (tab.tabType) {
            "fight" -> showFight(tab)
            "invade" -> {
                dismiss()
                listener?.onAction(true, "invade")
            }
            else -> {
                val page = pages.getOrPut(tab) { createPage(tab) }
                pageContainer.removeAllViews()
                pageContainer.addView(page)
            }
        }
    }

    /**
     * A tab's page, made by VirtualBaseHolder: the expedition tabs for the guard's owner in the
     * room of streamId (the anchor), the others bound to the tab.
     */
    private fun createPage(tab: TabItem): View {
        val ownerId = guardBean?.uid ?: queryUid
        val page = if (tab.tabType == "random" || tab.tabType == "invadeHistory") {
            VirtualBaseHolder.createViewWithArgs(tab, activity, streamId, ownerId, 0)
        } else {
            VirtualBaseHolder.createView(tab, activity)
        }
        val closer = object : ExpeditionListListener {
            override fun onCancel() = dismiss()
            override fun onConfirm() = dismiss()
            override fun onClose() = dismiss()
            override fun onRefresh() {
                (page as? RandomExpeditionView)?.loadInvadeInfo()
            }

            override fun onSelect(id: String, key: String, vip: String) {
            }
        }
        when (page) {
            is RandomExpeditionView -> page.setDismissListener(closer)
            is OccupiedView -> page.setDismissListener(closer)
            is VirtualHallView -> page.bindData(false, tab, ownerId, null)
            is VirtualHallMixView -> page.bindData(false, tab, ownerId, streamId, liveId, null)
            is VirtualH5View -> tab.url?.takeIf { it.isNotEmpty() }?.let { page.loadUrl(it) }
        }
        return page
    }

    private fun showFight(tab: TabItem) {
        if (pkView.parent == null) {
            pageContainer.removeAllViews()
            pageContainer.addView(pkView)
        }
        pkView.visibility = View.VISIBLE
        // The invited side fights the first PK guard; otherwise the guard asked for is fought.
        val authorId = (if (fromPk) pkList?.firstOrNull() else null) ?: queryUid ?: ""
        val ownerId = guardBean?.uid ?: if (arenaMode) queryUid else UserUtilsLite.getUserId()
        pkView.bind(broadcasterSide, tab, liveId ?: "", authorId, ownerId)
        val message = tab.occupyMessage
        pkView.setDisplayState(if (message == null || message.isEmpty) 0 else 1)
        pkView.initVirtualImage(message)
        pkView.updateVirtual(virtualArray, pkTime, animStatus == 1)
        pkProgress?.let { pkView.updateProgress(it) }
    }
}
