/*
 * Builds the "more" menu for a live session from an inflated layout: two fixed cells (noble
 * invisibility and tasks), a WatchTopMoreMenuView grid of typed items, and a panel that can host a
 * WatchMoreWanView. Callers fill the grid with initMenuItems, then prune or restyle entries
 * through the BaseMoreMenuView setters. Each setter changes the shared itemList or an item model
 * and then asks topMenuView to refresh. A grid click is routed by the item's numeric type code to
 * OnWatchMoreClickListener and then closes the menu through LiveMoreMenuListener. The host
 * window's height is recomputed from the grid height plus the panel's extra height whenever the
 * panel is shown or hidden.
 */
package com.bralefen.detail.refactor.dialog

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.bralefen.base.disturb.DialogDisturbWatcher
import com.bralefen.detail.Comment.block.CommentAreaBlockManager
import com.bralefen.detail.refactor.dialog.WatchMoreDialog.OnWatchMoreClickListener
import com.bralefen.detail.refactor.dialog.WatchTopMoreMenuView.WatchTopMoreItemModel
import com.bralefen.detail.refactor.watchmore.view.WatchMoreWanView
import com.bralefen.knightgroup.NetManagerUtils
import com.bralefen.knightgroup.activities.KnightGroupBelongsDialogActivity
import com.bralefen.knightgroup.activities.KnightGroupListDialogActivity
import com.bralefen.knightgroup.bean.KnightGroupMyClubInfo
import com.bralefen.manager.PreferenceManager
import com.bralefen.mytaskredpoint.MyTaskRedPointManager
import com.bralefen.network.HttpError
import com.bralefen.network.Request.ModelRequestListener
import com.bralefen.statistics.EventAgentWrapper
import com.bralefen.user.UserUtilsLite
import com.bralefen.utils.ActivityJumpUtils
import com.bralefen.utils.DisplayUtils
import com.bralefen.utils.LivingLog
import com.ixvavan.kuaiya.R
import com.prinono.zego.NobleInvisibleHelper

class LiveMoreMenuView(context: Context?) : LinearLayout(context), BaseMoreMenuView {
    /**
     * Used here only to dismiss the menu, after every grid click and after the club-info response
     * in openKnightGroup.
     */
    private var menuListener : LiveMoreMenuListener? = null

    private var wanView : WatchMoreWanView? = null

    /**
     * Last extra height given to updateWindowHeight, reused by setPanelVisible; hiding the panel
     * passes 0, which is then stored here.
     */
    private var extraHeight = 0

    private var clickListener: OnWatchMoreClickListener? = null

    /**
     * Item models are kept so setters can change them in place; each stays null until
     * initMenuItems assigns it, and until then the setters' safe calls do nothing.
     */
    private var privateMessageItem : WatchTopMoreItemModel? = null

    private var fansItem : WatchTopMoreItemModel? = null

    private var recordItem : WatchTopMoreItemModel? = null

    private var linkItem : WatchTopMoreItemModel? = null

    private var micOrderItem : WatchTopMoreItemModel? = null

    private var micUpItem : WatchTopMoreItemModel? = null

    private var settingsItem : WatchTopMoreItemModel? = null

    private var minimizeItem : WatchTopMoreItemModel? = null

    private var blockMessageItem : WatchTopMoreItemModel? = null

    /**
     * Saved by updateWindowHeight so setPanelVisible can resize the same window later.
     */
    private var window : Window? = null

    /**
     * Only forwarded to the knight group screens and their log line; both start empty and may be
     * set to null.
     */
    private var authorId:String? = ""
    private var liveId:String? = ""

    /**
     * Handed to onRecordClick when the type 3 item is tapped; setRecordMode sets it, and it
     * defaults to true.
     */
    private var recordMode = true

    /**
     * Backing list passed to topMenuView.setItems. initMenuItems rebuilds it and
     * updateItemVisibility only removes from it, so a removed item returns only when the list is
     * rebuilt.
     */
    private val itemList = ArrayList<WatchTopMoreItemModel>()

    /**
     * Each fixed cell is sized to screen width divided by this, e.g. a 1080 px screen gives 180 px
     * cells.
     */
    private val columnCount = 6

    /**
     * Null when the context is not an Activity, and cleared by release; both fixed cells then
     * ignore clicks.
     */
    private var activity : Activity? = context as? Activity

    private val topMenuView: WatchTopMoreMenuView

    private val clickLayout: RelativeLayout

    private val nobleLayout: RelativeLayout

    private val taskRedPointView:TextView?

    fun getMenuListener(): LiveMoreMenuListener? {
        return menuListener
    }

    init {
        // Inflated with attachToRoot true, so the layout's views become children of this view and
        // the later findViewById calls on this find them.
        val root = LayoutInflater.from(context).inflate(R.layout.any, this, true)

        val nobleLayout = root.findViewById<RelativeLayout>(R.id.d8o)

        val nobleLayoutParams = nobleLayout.getLayoutParams()

        nobleLayoutParams.width = DisplayUtils.getScreenWidth() / columnCount

        nobleLayout.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                // Clicks are ignored once there is no activity; a logged-out user is sent to login
                // instead of seeing the invisibility dialog.
                if (activity==null){
                    return
                }

                if (!UserUtilsLite.hasToken()){
                    ActivityJumpUtils.jumpLoginActivity(activity)
                    return
                }

                // The dialog decides what follows. Cancel reports onNobleInvisibleCancel and then
                // opens the knight group, skip opens it directly, and confirm does nothing here.
                NobleInvisibleHelper.getInstance().showInvisibleDialog(context, object: NobleInvisibleHelper.InvisibleDialogCallBack{
                    override fun onCancel() {
                        val listener = clickListener
                        listener?.onNobleInvisibleCancel()
                        openKnightGroup(context)
                    }

                    override fun onConfirm() {

                    }

                    override fun onSkip() {
                        openKnightGroup(context)
                    }
                })
            }
        })

        val taskRedPointView = root.findViewById<TextView>(R.id.cau)

        val taskLayout =  root.findViewById<RelativeLayout>(R.id.d8f)

        val taskLayoutParams = taskLayout.getLayoutParams()
        taskLayoutParams.width = DisplayUtils.getScreenWidth() / columnCount

        taskLayout.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                if (activity==null){
                    return
                }

                // Same guards as the noble cell: no activity means no action, and no token means a
                // jump to login before the task callback.
                if (!UserUtilsLite.hasToken()){
                    ActivityJumpUtils.jumpLoginActivity(activity)
                    return
                }
                val listener = clickListener
                listener?.onTaskClick()
            }
        })

        val topMenuView = root.findViewById<WatchTopMoreMenuView>(R.id.eyi)
        topMenuView.setOnItemClickListener(object : WatchTopMoreMenuView.OnItemClickListener{
            override fun onItemClick(view: View?, data: WatchTopMoreItemModel?) {
                // Dispatch on the item's type code. 7 (mic order) and 11 (go on mic) both end in
                // onMicClick, and a null item or an unknown code matches no branch. Every path
                // still dismisses the menu below.
                when(data?.type){
                    // private message
                    1 -> {
                        val listener = clickListener
                        listener?.onPrivateMessageClick()
                    }
                    // fans
                    2 -> {
                        val listener = clickListener
                        listener?.onFansClick()
                    }
                    // record
                    3 -> {
                        val listener = clickListener
                        listener?.onRecordClick(recordMode)
                    }
                    // link
                    5 -> {
                        val listener = clickListener
                        listener?.onLinkClick()
                    }
                    // mic order
                    7 -> {
                        val listener = clickListener
                        listener?.onMicClick()
                    }
                    // settings
                    8 -> {
                        val listener = clickListener
                        listener?.onSettingsClick()
                    }
                    // minimize
                    9 -> {
                        // The analytics event is sent before the listener is notified, so it is
                        // recorded even when no listener is set.
                        EventAgentWrapper.onEvent(context,"live_zuixiaohua_button_click")
                        val listener = clickListener
                        listener?.onMinimizeClick()
                    }

                    // block messages
                    10 -> {
                        // Tags the shielding event as coming from the audience side.
                        val map = HashMap<String, String>()
                        map.put("from", "audience");
                        EventAgentWrapper.onEvent(context, "LivePage_ShieldingMessage",map)

                        val listener = clickListener
                        listener?.onBlockMessageClick()
                    }
                    // go on mic
                    11 -> {
                        val listener = clickListener
                        listener?.onMicClick()
                    }
                    // device
                    12 -> {
                        val listener = clickListener
                        listener?.onDeviceClick()
                    }
                }
                // Runs after every branch, including taps that matched no type.
                menuListener?.dismiss()
            }
        })

        // The fields are assigned from the locals at the end of init; the click handlers above
        // capture those locals.
        this.topMenuView = topMenuView
        this.clickLayout = taskLayout
        this.nobleLayout = nobleLayout
        this.taskRedPointView = taskRedPointView
    }

    fun setAuthorAndLiveId(authorId:String?,liveId:String?){
        this.authorId = authorId
        this.liveId = liveId
    }

    fun setMenuListener(listener : LiveMoreMenuListener?){
        this.menuListener = listener
    }

    override fun getWanView(): WatchMoreWanView? {
        return wanView
    }

    override fun setFansItemVisible(visible : Boolean) {
        updateItemVisibility(2,visible)
    }

    override fun setLinkIconState(visible: Boolean) {
        if (visible){
            linkItem?.iconRes = R.drawable.ala
        }else{
            linkItem?.iconRes = R.drawable.al_
        }
        topMenuView.refresh()
    }

    override fun setClickListener(listener: OnWatchMoreClickListener?) {
        clickListener = listener
    }

    override fun setRecordItemDisabled(visible: Boolean) {
        setItemDisabled(3,visible)
    }

    override fun setMicOrderVisible(visible : Boolean) {
        updateItemVisibility(7,visible)
    }

    /**
     * Sizes the window as radius dimension + padding dimension + grid height, adding extraHeight
     * only when the panel is not GONE and extraHeight is nonzero. With 20 + 30 + 300 and an extra
     * height of 400, the result is 750 with the panel shown and 350 otherwise.
     */
    override fun updateWindowHeight(extraHeight: Int, window: Window?) {
        this.extraHeight = extraHeight
        this.window = window
        val p = window?.getAttributes();

        val radiusHeight: Int = DisplayUtils.getDimensionPixelSize(context, R.dimen.a23)

        val padding: Int = DisplayUtils.getDimensionPixelSize(context, R.dimen.a22)
        // getHeight() is 0 until the grid has been laid out, so calling this earlier leaves the
        // grid's height out of the sum.
        val actionHeight: Int = topMenuView.getHeight();

        val panelLayout = findViewById<RelativeLayout>(R.id.ey3)
        val wanLayout = findViewById<RelativeLayout>(R.id.aqr)

        // A missing panel view counts as visible here; only an explicit GONE or a zero extra
        // height selects the short window.
        if ((panelLayout!=null && panelLayout.visibility==View.GONE) || extraHeight==0 ){
            wanLayout?.visibility = View.GONE
            p?.height = radiusHeight + padding + actionHeight
        }else{
            wanLayout?.visibility = View.VISIBLE
            p?.height = radiusHeight + padding + actionHeight + extraHeight
        }
        // With a null window, p is null and nothing is applied.
        window?.setAttributes(p);
    }

    override fun setPrivateMessageCount(counts: Int) {
        privateMessageItem?.counts = counts
        topMenuView.refresh()
    }

    override fun setWanView(wanView: WatchMoreWanView?) {
        this.wanView = wanView
        // A null view only clears the field; nothing is added to the panel.
        if (wanView==null){
            return
        }
        val panelLayout = findViewById<RelativeLayout>(R.id.ey3)
        // The view is placed in the same panel that setPanelVisible and updateWindowHeight toggle.
        panelLayout?.addView(wanView)
    }

    override fun setLinkTip(tip : Boolean) {
        linkItem?.tip = tip
        topMenuView.refresh()
    }

    override fun setMicUpIcon(visible: Boolean) {
        if (visible){
            micUpItem?.iconRes = R.drawable.ala
        }else{
            micUpItem?.iconRes = R.drawable.al_
        }
        topMenuView.refresh()
    }

    /**
     * Rebuilds itemList from scratch with seven entries in display order: private message, link,
     * mic order, go on mic, settings, minimize, block messages. Call this before the visibility
     * setters, because they only remove from this list and the item setters target the models
     * created here.
     */
    override fun initMenuItems() {

        itemList.clear()

        val privateMessageItem = WatchTopMoreItemModel(1, R.drawable.ald,"私信",false)
        this.privateMessageItem = privateMessageItem
        itemList.add(privateMessageItem)

        val linkItem = WatchTopMoreItemModel(5,R.drawable.al_,"连麦",false)
        this.linkItem = linkItem
        itemList.add(linkItem)

        val micOrderModel = WatchTopMoreItemModel(7,
                R.drawable.bg0,
                "麦序管理",
                false)
        this.micOrderItem = micOrderModel
        itemList.add(micOrderModel)

        val micUpModel = WatchTopMoreItemModel(11,R.drawable.al_,"上麦",false)
        this.micUpItem = micUpModel
        itemList.add(micUpModel)

        val settingsItem = WatchTopMoreItemModel(8,R.drawable.c9i,"设置",false)
        this.settingsItem = settingsItem
        itemList.add(settingsItem)

        val minimizeItem = WatchTopMoreItemModel(9,R.drawable.bbk,"最小化",false)
        this.minimizeItem = minimizeItem
        itemList.add(minimizeItem)

        val blockMessageItem = WatchTopMoreItemModel(10,R.drawable.al8,"屏蔽消息",false)
        this.blockMessageItem = blockMessageItem
        // The starting icon follows the current block state, using the same rule as
        // refreshBlockIcon.
        if (!CommentAreaBlockManager.getInstance().isBlocked()) {
            blockMessageItem.iconRes=R.drawable.al8
        } else {
            blockMessageItem.iconRes=R.drawable.al9
        }
        itemList.add(blockMessageItem)

        topMenuView.setItems(itemList)
    }

    override fun setMinimizeVisible(visible: Boolean) {
        updateItemVisibility(9,visible)
    }

    override fun setTaskRedPoint(i : Int) {
        MyTaskRedPointManager.updateRedPoint(i, taskRedPointView)
    }

    override fun setMicUpVisible(visible: Boolean) {
        updateItemVisibility(11,visible)
    }

    override fun setLinkVisible(visible: Boolean) {
        updateItemVisibility(5,visible)
    }

    /**
     * Record mode restyles the record item and keeps it. Screenshot mode restyles it as
     * screenshot, and type 6 maps to the same item, so it is kept too. Otherwise both calls run
     * the shared 3/6 branch, and the second removal finds nothing to remove.
     */
    override fun setRecordMode(recordMode: Boolean, isScreenshot: Boolean) {
        this.recordMode = recordMode
        if (recordMode){
            recordItem?.iconRes = R.drawable.alb
            recordItem?.name = "录屏"

            updateItemVisibility(3, true)
        }else {
            if (isScreenshot) {
                recordItem?.iconRes = R.drawable.alc
                recordItem?.name = "截屏"
                updateItemVisibility(6, true)
            }else {
                updateItemVisibility(3, false)
                updateItemVisibility(6, false)
            }
        }
    }

    override fun setSettingsVisible(visible: Boolean) {
        updateItemVisibility(8,visible)
    }

    override fun setWanPanelVisible(visible: Boolean) {
        if (visible){
            setPanelVisible(true)
        }else{
            setPanelVisible(false)
        }
    }

    override fun setFansCount(count: Int) {
        // The badge takes the fans count stored in PreferenceManager for the current uid.
        fansItem?.counts = PreferenceManager.getFansCount(UserUtilsLite.getUid())
        topMenuView.refresh()
    }

    /**
     * After this, fixed-cell clicks return early and grid clicks reach no listener; topMenuView is
     * destroyed, so later refreshes act on a destroyed grid.
     */
    fun release() {
        activity=null
        menuListener = null
        clickListener = null
        topMenuView.destroy()
    }

    override fun refreshBlockIcon(){
        // Re-reads the block state each time so the icon matches it after the user toggles
        // blocking.
        if (!CommentAreaBlockManager.getInstance().isBlocked()) {
            blockMessageItem?.iconRes = R.drawable.al8
        } else {
            blockMessageItem?.iconRes = R.drawable.al9
        }
        topMenuView.refresh()
    }

    /**
     * Sets the disabled flag on the model matching the type code (3 and 6 share the record item)
     * and refreshes; unknown codes only refresh.
     */
    private fun setItemDisabled(type: Int, isDisable: Boolean) {
        when(type){
            1 -> {
                privateMessageItem?.isDisable = isDisable
            }
            2 -> {
                fansItem?.isDisable = isDisable
            }
            // record and screenshot share one item
            3, 6 -> {
                recordItem?.isDisable = isDisable
            }
            5 -> {
                linkItem?.isDisable = isDisable
            }
            7 -> {
                micOrderItem?.isDisable = isDisable
            }
            8 -> {
                settingsItem?.isDisable = isDisable
            }
            9 -> {
                minimizeItem?.isDisable = isDisable
            }
            10 -> {
                blockMessageItem?.isDisable = isDisable
            }
            11 -> {
                micUpItem?.isDisable = isDisable
            }
        }
        topMenuView.refresh()
    }

    private fun openKnightGroup(context: Context?) {
        val s = String.format("R.id.rl_knight_group -> authorId%s,liveId:%s", authorId, liveId);
        LivingLog.logInfo("KnightGroupTag", s)
        // A failure is only logged and leaves the menu open. A response first dismisses the menu
        // and then picks a screen.
        NetManagerUtils.getMyClubInfo(object : ModelRequestListener<KnightGroupMyClubInfo>{
            override fun onFailure(e: HttpError?, errno: Int, msg: String?, info: KnightGroupMyClubInfo?) {
                val s = String.format("LiveMoreMenuView getMyClubInfo msg:%s",msg);
                LivingLog.logDebug("KnightGroupTag", s)
            }

            override fun onResponse(info: KnightGroupMyClubInfo?) {
                val listener = menuListener
                listener?.dismiss()

                // The context is checked only after dismissing, so a null context still closes the
                // menu but opens nothing.
                if (context == null) {
                    return
                }

                // When clubInfo is present, the belongs dialog opens with the full info; null info
                // or null clubInfo opens the club list, whose start takes liveId before authorId.
                if (info!=null&&info.clubInfo!=null) {
                    KnightGroupBelongsDialogActivity.start(context, authorId, liveId, info)
                } else {
                    KnightGroupListDialogActivity.start(context, liveId, authorId)
                }
                // Disturb state 14 is set after either screen has been started.
                DialogDisturbWatcher.getInstance().setDisturbState(14, true)
            }

            override fun onAsyncResponse(info: KnightGroupMyClubInfo?) {
            }
        })
    }

    /**
     * Showing reuses the stored extraHeight. Hiding passes 0, which updateWindowHeight also
     * stores, and tells the wan view it is hidden.
     */
    private fun setPanelVisible(visible: Boolean) {
        val panelLayout = findViewById<RelativeLayout>(R.id.ey3)
        if (visible){
            panelLayout?.visibility = View.VISIBLE
            updateWindowHeight(extraHeight, window)
        }else{
            panelLayout?.visibility = View.GONE
            updateWindowHeight(0, window)
            wanView?.onHide()
        }
    }

    /**
     * Only removal happens here. visible=false drops the matching model from itemList,
     * visible=true changes nothing, and the grid is refreshed either way. Removing a null or an
     * already removed model leaves the list unchanged, because ArrayList.remove then returns
     * false.
     */
    private fun updateItemVisibility(type: Int, visible: Boolean){
        when(type){
            1 -> {
                if (!visible){
                    itemList.remove(privateMessageItem)
                }
            }
            2 -> {
                if (!visible){
                    itemList.remove(fansItem)
                }
            }
            // record and screenshot share one item
            3, 6 -> {
                if (!visible){
                    itemList.remove(recordItem)
                }
            }
            5 -> {
                if (!visible){
                    itemList.remove(linkItem)
                }
            }
            7 -> {
                if (!visible){
                    itemList.remove(micOrderItem)
                }
            }
            8 -> {
                if (!visible){
                    itemList.remove(settingsItem)
                }
            }
            9 -> {
                if (!visible){
                    itemList.remove(minimizeItem)
                }
            }
            10 -> {
                if (!visible){
                    itemList.remove(blockMessageItem)
                }
            }
            11 -> {
                if (!visible){
                    itemList.remove(micUpItem)
                }
            }
        }
        topMenuView.refresh()
    }
}
