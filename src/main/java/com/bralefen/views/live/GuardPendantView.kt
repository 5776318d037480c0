/*
 * Shows a draggable guard pendant in a live room and turns taps on its parts into
 * GuardOnClickListener callbacks. Callers drive it through setters. updateVisibility combines
 * showFlag, enabled, pkShowing and hidden, and the current GuardAdapterBean's fightStatus picks
 * which of the gift, invade and text child views appear. Touches go through a GestureDetector:
 * onDown records the view's position, onScroll moves it and clamps it to the screen size that
 * updateScreenSize measures, and onSingleTapConfirmed hit-tests the children in a fixed order.
 * clearState and resetView drop the bean and stop timers, while release also detaches the
 * listener.
 */
package com.bralefen.views.live

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.PointF
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.TextUtils
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.engine.logfile.LogManager
import com.engine.utils.JSONUtils
import com.facebook.drawee.drawable.ScalingUtils
import com.facebook.drawee.generic.GenericDraweeHierarchy
import com.facebook.drawee.view.SimpleDraweeView
import com.bralefen.GlobalFunctionsLite
import com.bralefen.base.WeakHandler
import com.bralefen.bean.AuchorBean
import com.bralefen.bean.comment.PKActionItem
import com.bralefen.env.AppEnvLite
import com.bralefen.guard.dialog.view.GuardInvadeView
import com.bralefen.guard.dialog.view.PendantBubbleView
import com.bralefen.guard.model.GuardAdapterBean
import com.bralefen.manager.PreferenceManagerLite
import com.bralefen.ogre.OgreGuardPng
import com.bralefen.statistics.EventAgentWrapper
import com.bralefen.user.UserUtilsLite
import com.bralefen.utils.DisplayUtils
import com.bralefen.utils.JumpUtils.H5Inner
import com.bralefen.virtualimage.view.VirtualImageTextureView
import com.ixvavan.kuaiya.R
import org.json.JSONObject
import java.net.URLEncoder
import java.util.HashMap
import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong

class GuardPendantView(context: Context, attrs: AttributeSet?, defStyleAttr: Int) :
    RelativeLayout(context, attrs, defStyleAttr), WeakHandler.IHandler {
    private var clickListener: GuardOnClickListener? = null
    /**
     * startX and startY hold the view's x and y at the start of a drag; onScroll adds the finger's
     * raw movement to them, and resetLayout sets them back to 0.
     */
    private var startX = 0f
    private var startY = 0f

    private var occupyView: View? = null
    private var authorId: String? = null
    /**
     * Screen bounds in pixels that onScroll uses to clamp the dragged position; init and every
     * resetLayout refresh them through updateScreenSize.
     */
    private var screenHeight = 0
    private var screenWidth = 0
    private var gestureDetector: GestureDetector? = null

    private var guardBean: GuardAdapterBean? = null

    private var iconView: ImageView? = null
    private var giftView: GruadGiftView? = null
    private var virtualImageView: VirtualImageTextureView? = null
    private var avatarView: SimpleDraweeView? = null
    private var bubbleView: PendantBubbleView? = null
    private var textView: TextView? = null
    private var invadeView: GuardInvadeView? = null
    private var badgeView: ImageView? = null
    /**
     * Preference key, one per user id, recording that the first-tip badge has been dismissed.
     */
    private var popupKey: String? = null
    private var isLive = false
    private var timer: Timer? = null

    private var timerTask: TimerTask? = null
    private var showFirstTip = false
    private val guardPng = OgreGuardPng()
    /**
     * Read through the timestamp property and passed to onPngStopped; clearState and resetView set
     * it back to 0.
     */
    private var pngTimestamp = AtomicLong(0)
    /**
     * The pendant shows and takes touches only when showFlag and enabled are true and pkShowing
     * and hidden are false. The atomic types allow setting from any thread, but updateVisibility
     * touches views, so the setters that call it must run on the main thread.
     */
    private val showFlag = AtomicBoolean(true)
    private val pkShowing = AtomicBoolean(false)
    private val enabled = AtomicBoolean(false)
    private val hidden = AtomicBoolean(false)
    /**
     * Checked only in onTouchEvent; unlike the other flags it does not affect visibility.
     */
    private val interactive = AtomicBoolean(true)
    /**
     * Handler bound to the main looper; stopTimers clears all its pending callbacks and messages.
     */
    private val handler = WeakHandler(this, Looper.getMainLooper())

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0) {

    }

    /**
     * Runs after the primary constructor, so both constructors inflate the layout and end with the
     * view INVISIBLE.
     */
    init {
        initView(getContext())
    }

    /**
     * Full-screen mode uses the real display height; otherwise the status bar is subtracted, so a
     * 2340 px screen with an 80 px bar gives 2260 as the drag limit.
     */
    private fun updateScreenSize() {
        screenWidth = DisplayUtils.getScreenWidth()
        if (DisplayUtils.isFullScreen()) {
            screenHeight = DisplayUtils.getRealScreenHeight()
        } else {
            screenHeight = DisplayUtils.getScreenHeight() - DisplayUtils.getStatusBarHeight(getContext())
        }
    }

    /**
     * Can be called repeatedly, because each reference is nulled after cancel and a second call
     * finds nothing to cancel. Passing null to removeCallbacksAndMessages drops every pending
     * message and callback of this handler.
     */
    private fun stopTimers() {
        handler.removeCallbacksAndMessages(null)
        if (timer != null) {
            timer!!.cancel()
            timer = null
        }
        if (timerTask != null) {
            timerTask!!.cancel()
            timerTask = null
        }
    }

    /**
     * Moves the view back to its layout position by clearing its translation, and re-reads the
     * screen size so later drags clamp against the current display.
     */
    private fun resetLayout() {
        startX = 0f
        startY = 0f
        translationX = 0f
        translationY = 0f
        updateScreenSize()
    }

    private fun initView(context: Context) {
        View.inflate(context, R.layout.xk, this)

        occupyView = findViewById(R.id.b0f)
        findViewById<View>(R.id.b0e)
        textView = findViewById(R.id.b0d)
        badgeView = findViewById(R.id.bap)
        iconView = findViewById(R.id.b0c)
        giftView = findViewById(R.id.axz)
        bubbleView = findViewById(R.id.avj)
        virtualImageView = findViewById(R.id.dun)

        virtualImageView?.let {
            it.setCreatePngListener(object : VirtualImageTextureView.OnCreatePngListener {
                override fun onCreated(fileArray: VirtualImageTextureView.PngVirtualArray?) {
                }

                override fun onDownloaded() {

                }

                override fun onDeleted(fileArray: VirtualImageTextureView.PngVirtualArray?) {
                }

                override fun onImpactValueGot() {
                }
            })
        }

        avatarView = findViewById(R.id.b02)

        // guardPng draws into the same texture view; resetView and clearState stop it.
        guardPng.setTextureView(virtualImageView)

        invadeView = findViewById(R.id.b07)
        textView?.typeface = GlobalFunctionsLite.getTypeface()

        // FOCUS_CROP with focus point (1, 0) keeps the top-right corner of the image when
        // cropping, since Fresco focus points run from (0,0) at top-left to (1,1) at bottom-right.
        var kingAvatarView = findViewById<SimpleDraweeView>(R.id.avk)
        (kingAvatarView.hierarchy as GenericDraweeHierarchy).actualImageScaleType = ScalingUtils.ScaleType.FOCUS_CROP;
        (kingAvatarView.hierarchy as GenericDraweeHierarchy).actualImageFocusPoint = PointF(1f, 0f)
        // Starts hidden until updateVisibility finds that every flag allows it.
        visibility = View.INVISIBLE;
        updateScreenSize()
        // Passing a main-looper Handler makes the detector post its delayed tap messages there.
        gestureDetector =
            GestureDetector(context, MySimpleOnGestureListener(), Handler(Looper.getMainLooper()))
        popupKey = "live_vrbattle_pop_" + UserUtilsLite.getUid()
    }

    /**
     * Computes the target visibility first, then arranges the children for it. With a bean
     * present, fightStatus 0 shows only the gift view, 1 only the invade view, and 2 the gift and
     * text views; other values leave the children as they were. A monster bean outside live mode
     * then forces the text view on. When hiding, the texture view is made transparent rather than
     * GONE, so it keeps its place in the layout.
     */
    private fun updateVisibility() {
        val sh = if (showFlag.get() && enabled.get() && !pkShowing.get() && !hidden.get())
        View.VISIBLE else View.INVISIBLE

        if (sh == View.VISIBLE) {
            guardBean?.let {
                if (it.fightStatus == 0) {
                    invadeView?.visibility = View.GONE
                    giftView?.visibility = View.VISIBLE
                    textView?.visibility = View.GONE
                } else if (it.fightStatus == 1) {
                    invadeView?.let {
                        it.visibility = View.VISIBLE
                    }
                    giftView?.visibility = View.GONE
                    textView?.visibility = View.GONE
                } else if (it.fightStatus == 2) {
                    giftView?.let { it.visibility = View.VISIBLE }
                    textView?.let { it.visibility = View.VISIBLE }
                    invadeView?.let { it.visibility = View.GONE }
                }

                if (it.isMonstor && !isLive) {
                    textView?.let { it.visibility = View.VISIBLE }
                }
            }
            iconView?.let { it.visibility = View.VISIBLE }
            virtualImageView?.alpha = 1f
        } else {
            giftView?.visibility = View.GONE
            textView?.visibility = View.GONE
            invadeView?.visibility = View.GONE
            iconView?.visibility = View.GONE
            virtualImageView?.alpha = 0f
        }
        visibility = sh
    }

    override fun handleMessage(message: Message?) {
    }

    /**
     * Hit-tests the event's local coordinates against occupyView's layout bounds, inclusive on
     * every edge: with top 10 and bottom 50, y = 50 counts as inside. Returns false when
     * occupyView is null.
     */
    private fun isEventInOccupyView(event: MotionEvent): Boolean {
        var ret = false
        occupyView?.let {
            val t = it.top
            val b = it.bottom
            val y = event.y.toInt()
            if (t <= y && b >= y) {
                val l = it.left
                val r = it.right

                val x = event.x.toInt()
                ret = (l <= x && r >= x)
            }
        }
        return ret
    }

    /**
     * Restores showFlag to true and pkShowing, enabled and hidden to false, resets position and
     * timers, stops guardPng and forgets the bean and author. interactive is left as is, and
     * unlike resetView no listener callback is sent.
     */
    fun clearState() {
        resetLayout()
        pkShowing.set(false)
        enabled.set(false)
        showFlag.set(true)
        hidden.set(false)
        stopTimers()
        pngTimestamp.set(0)
        guardPng.stop()
        giftView?.visibility = View.GONE
        virtualImageView?.alpha = 0f
        visibility = View.INVISIBLE;
        guardBean = null
        authorId = null
    }

    fun resetPosition() {
        resetLayout()
    }

    fun setAuthorId(authorId: String?) {
        this.authorId = authorId
    }

    fun setVisible(isShow: Boolean) {
        showFlag.set(isShow)
        updateVisibility()
    }

    fun setHidden(hide: Boolean) {
        hidden.set(hide)
        updateVisibility()
    }

    fun onLiveIdChanged(liveId: String?) {

    }

    /**
     * Only stored here; it takes effect at the next updateVisibility, where it decides whether a
     * monster bean shows the text view.
     */
    fun setLive(isLive: Boolean) {
        this.isLive = isLive
    }

    fun setStartX(x: Float) {
        this.startX = x
    }

    fun setStartY(y: Float) {
        this.startY = y
    }

    /** While the room is not interactive the pendant takes no touches. */
    fun setInteractive(interactive: Boolean) {
        this.interactive.set(interactive)
    }

    /**
     * While true, the pendant is hidden and touches and taps are ignored.
     */
    fun setPkShowing(pkShow: Boolean) {
        pkShowing.set(pkShow)
        updateVisibility()
    }

    /**
     * Applies only when the progress text equals the guard's uid; TextUtils.equals also treats two
     * nulls as equal. End time is passed before start time, and Long.toInt() keeps only the low 32
     * bits.
     */
    fun updateProgress(beidaProgress: PKActionItem.PKProgress?) {
        if (beidaProgress != null && TextUtils.equals(beidaProgress.text, guardBean?.uid)) {
            giftView?.updateProgress(beidaProgress.endTime.toInt(), beidaProgress.startTime.toInt())
            invadeView?.updateProgress(beidaProgress.endTime.toInt(), beidaProgress.startTime.toInt())
        }
    }


    /**
     * Shows nothing for a guard whose noble has mystery_online set, for a null message, or when
     * uid differs from the guard's uid (two nulls count as a match).
     */
    fun showBubble(uid: String?, message: String?) {
        if (guardBean?.noble != null && guardBean?.noble!!.mystery_online) {
            return

        }
        if (message != null && TextUtils.equals(uid, guardBean?.uid)) {
            bubbleView?.showMessage(message)
        }
    }

    /**
     * Returning false in a blocked state or inside occupyView lets the touch reach views behind
     * this one. Returning true claims the whole gesture, so the later MOVE and UP events arrive
     * here and feed the detector.
     */
    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (!interactive.get() || !showFlag.get() || hidden.get() || !enabled.get() || pkShowing.get() || isEventInOccupyView(event)){
            return false
        }
        gestureDetector?.onTouchEvent(event)
        // A drag ends on ACTION_UP or ACTION_CANCEL whether or not a scroll happened, so
        // onDragChanged(false) can arrive without a matching true.
        if (event.action == MotionEvent.ACTION_UP || event.action == MotionEvent.ACTION_CANCEL) {
            clickListener?.onDragChanged(false)
        }
        return true
    }

    /**
     * Stops timers and resets the gift view, then drops the listener so no further callbacks are
     * delivered; flags and bean are kept.
     */
    fun release() {
        stopTimers()
        giftView?.reset()
        clickListener = null
    }

    val timestamp: Long
        get() = pngTimestamp.get()

    /**
     * Read from the texture view at each access, unlike the array that resetView takes from
     * guardPng.
     */
    val pngVirtualArray: VirtualImageTextureView.PngVirtualArray?
        get() = virtualImageView?.obtainPngArray()

    fun getStartX(): Float {
        return startX
    }

    fun getStartY(): Float {
        return startY
    }

    /**
     * Clears the bean and hides the children, then calls onPngStopped with guardPng's array, taken
     * before guardPng.stop(), and with the timestamp already reset to 0. After that it sends
     * onShowStateChanged(false). Unlike clearState, it leaves showFlag, pkShowing, hidden and the
     * position untouched.
     */
    fun resetView() {
        enabled.set(false)
        guardBean = null
        pngTimestamp.set(0)
        stopTimers()
        iconView?.visibility = View.GONE
        giftView?.visibility = View.GONE
        virtualImageView?.alpha = 0f
        avatarView?.visibility = View.GONE
        bubbleView?.setMessage(null, 5, 5)
        bubbleView?.visibility = View.GONE
        visibility = View.INVISIBLE;
        clickListener?.onPngStopped(guardPng.pngVirtualArray, pngTimestamp.get())
        guardPng.stop()
        clickListener?.onShowStateChanged(false)
    }

    /**
     * Each drag is relative: onDown saves the view's current x and y, and onScroll adds the total
     * raw movement since the down event rather than the per-step distance arguments.
     */
    inner class MySimpleOnGestureListener :
        GestureDetector.SimpleOnGestureListener() {
        /**
         * x and y here are the view's own position properties, not the event's coordinates.
         * Returning true is what makes GestureDetector report the later scroll and tap events.
         */
        override fun onDown(e: MotionEvent?): Boolean {
            setStartX(x)
            setStartY(y)
            return true
        }

        override fun onSingleTapUp(e: MotionEvent?): Boolean {
            return super.onSingleTapUp(e)
        }

        override fun onScroll(
            e1: MotionEvent?,
            e2: MotionEvent?,
            distanceX: Float,
            distanceY: Float
        ): Boolean {
            if (e1 != null && e2 != null) {
                var startX = getStartX() + (e2.rawX - e1.rawX)
                var startY = getStartY() + (e2.rawY - e1.rawY)
                // Clamp example: with screenWidth 1080 and width 200, a start of 800 dragged 150
                // px right gives 950, which is capped to 880 so the right edge stays on screen.
                // Negative values snap to 0.
                if (startX <= 0) startX = 0f
                if (startX >= screenWidth - width) startX = screenWidth - width.toFloat()
                if (startY <= 0) startY = 0f
                if (startY >= screenHeight - height) startY = screenHeight - height.toFloat()
                x = startX
                y = startY
                // Fires on every scroll step, so listeners see repeated true values.
                clickListener?.onDragChanged(true)
            }
            return true
        }

        /**
         * Checks showFlag, enabled and pkShowing, since hidden is already filtered in
         * onTouchEvent. The children are hit-tested in a fixed order: text, invade view, gift
         * view. A handled hit returns true. Any other tap on a visible pendant falls through to
         * the virtual-image callback, including a gift-view tap on a monster or one with missing
         * ids.
         */
        override fun onSingleTapConfirmed(e: MotionEvent?): Boolean {
            LogManager.getInstance().i("virtualpk", "guard onclick = " + e?.action)
            LogManager.getInstance()
                .i("virtualpk", "guard onclick = " + showFlag.get() + " - " + enabled.get() + " - " + pkShowing.get())

            if (showFlag.get() && enabled.get() && !pkShowing.get()) {
                //点击守护者
                textView?.apply {

                    // Hides the first-tip badge and stores the per-user flag; once stored, the
                    // preference stops this from running again.
                    if (showFirstTip && !PreferenceManagerLite.getBoolean(popupKey, false)) {
                        badgeView?.visibility = GONE
                        PreferenceManagerLite.putBoolean(popupKey, true)
                    }
                    //点击占领按钮
                    if (isShown && isPointInView(this, e?.x?.toInt() ?: 0, e?.y?.toInt() ?: 0)) {
                        LogManager.getInstance().i("virtualpk", "guard onclick = mOccupyView is click")
                        if (!TextUtils.isEmpty(guardBean?.liveId)) {
                            if (authorId != null) {
                                // A monster bean sends the current user's uid as invader;
                                // otherwise the guard's uid is sent.
                                clickListener?.onInvadeClick(
                                    if (guardBean?.isMonstor == true) UserUtilsLite.getUid() else guardBean?.uid,
                                    guardBean?.liveId,
                                    authorId
                                )
                            }
                            guardBean?.let {
                                // The event is logged only when the guard is the current user, by
                                // real or fake uid.
                                if (TextUtils.equals(it.uid, UserUtilsLite.getUid()) || TextUtils.equals(it.uid, UserUtilsLite.getFakeUid()))
                                    EventAgentWrapper.onEvent(
                                        AppEnvLite.getContext(),
                                        "mars_guardpendant_myinvade"
                                    )
                            }
                        }
                        return true
                    }
                }
                //点击守护者入侵
                invadeView?.let {
                    if (it.isShown) {
                        if (isPointInView(it, e?.x?.toInt() ?: 0, e?.y?.toInt() ?: 0)) {
                            LogManager.getInstance().i("virtualpk", "guard onclick = mInvadeView is click")
                            // The branch returns true whenever the invade view is hit, even when
                            // uid, liveId or invadeData is missing and nothing opens.
                            if (!TextUtils.isEmpty(guardBean?.uid) && !TextUtils.isEmpty(guardBean?.liveId)) {
                                val data = guardBean?.invadeData
                                if (data != null) {
                                    // Only non-null fields are added. noble and equipments are
                                    // serialized to JSON text and parsed again, so they nest as
                                    // objects rather than strings.
                                    val jsonObject = JSONObject()
                                    if (guardBean != null) {
                                        val uid = guardBean?.uid
                                        uid?.let {
                                            jsonObject.put("uid", it)
                                        }
                                        val name = guardBean?.nickname
                                        name?.let {
                                            jsonObject.put("name", it)
                                        }
                                        val avatar = guardBean?.avatar
                                        avatar?.let {
                                            jsonObject.put("avatar", it)
                                        }
                                        val noble = guardBean?.noble
                                        noble?.let {
                                            jsonObject.put("noble", JSONObject(JSONUtils.toJson(it)))
                                        }
                                        val equipments = guardBean?.equipments
                                        equipments?.let {
                                            jsonObject.put("equipments", JSONObject(JSONUtils.toJson(it)))
                                        }
                                    }
                                    // The JSON becomes one URL-encoded settings value, joined to
                                    // gotoInvade with '&' and followed by the fixed new_join_from
                                    // marker.
                                    val h5stats = "settings=" + URLEncoder.encode(jsonObject.toString(), "utf-8")
                                    H5Inner.create(data.gotoInvade + "&" + h5stats + "&new_join_from=virtual_invade")
                                        .open(getContext())
                                    EventAgentWrapper.onEvent(AppEnvLite.getContext(), "mars_invadependant_anchorhead")
                                }
                            }
                            return true
                        }
                    }
                }

                //点击守护者头像
                giftView?.let {
                    if (it.isShown) {
                        if (isPointInView(it, e?.x?.toInt() ?: 0, e?.y?.toInt() ?: 0)) {
                            LogManager.getInstance().i("virtualpk", "guard onclick = mGuardUserView is click")
                            if (!TextUtils.isEmpty(guardBean?.uid) && !TextUtils.isEmpty(guardBean?.liveId) && authorId != null) {
                                guardBean?.let {
                                    // Monster guards do not open a user card; the tap falls
                                    // through to the virtual-image callback below.
                                    if (!it.isMonstor) {
                                        EventAgentWrapper.onEvent(AppEnvLite.getContext(), "mars_guardpendant_usermini")
                                        val auchorBean = AuchorBean()
                                        auchorBean.uid = it.uid
                                        auchorBean.nickname = it.nickname
                                        auchorBean.avatar = it.avatar
                                        // Noble and equipment are copied only when userMystery is
                                        // set.
                                        if (it.userMystery) {
                                            auchorBean.noble = it.noble
                                            auchorBean.equipments = it.equipments
                                        }
                                        clickListener?.onUserClick(auchorBean, authorId)
                                        return true
                                    }

                                }
                            }
                        }
                    }
                }


                //伤害点击
                LogManager.getInstance().i("virtualpk", "guard onclick = mVirtualImageTextureView is click")
                // Reached by any tap on a visible pendant that no branch above handled; it does
                // nothing when the texture view is null. The statistics event is sent only when
                // the bean has a roleKey.
                virtualImageView?.let {
                    clickListener?.onVirtualImageClick(it.obtainPngArray(), it.expireTime, guardBean)
                    guardBean?.let {
                        it.roleKey?.let { roleKey ->
                            val map = HashMap<String, String>()
                            map["name"] = roleKey
                            EventAgentWrapper.onEvent(AppEnvLite.getContext(), "zhandou_guajian_click", map)
                        }
                    }
                }

            }

            // The base SimpleOnGestureListener returns false, so taps that reach here report as
            // unhandled.
            return super.onSingleTapConfirmed(e)
        }
    }

    /**
     * Implemented by the host. In the code shown, onShowStateChanged is called only with false,
     * from resetView, and onPngStopped is called only from resetView.
     */
    interface GuardOnClickListener {
        fun onUserClick(author: AuchorBean, authorId: String?)
        fun onInvadeClick(uid: String?, liveId: String?, authorId: String?)
        fun onVirtualImageClick(
            bean: VirtualImageTextureView.PngVirtualArray?,
            timestamp: Long,
            guardBean: GuardAdapterBean?
        )

        fun onShowStateChanged(show: Boolean)
        fun onDragChanged(start: Boolean)
        fun onPngStopped(array: VirtualImageTextureView.PngVirtualArray?, timestamp: Long)

    }

    /**
     * Compares x and y with v's layout bounds, which are relative to v's parent. A point on an
     * edge counts: with left 0 and right 100, x = 100 is inside.
     */
    fun isPointInView(v: View, x: Int, y: Int): Boolean {
        val t = v.top
        val b = v.bottom
        if (t <= y && b >= y) {
            val l = v.left
            val r = v.right
            return l <= x && r >= x
        }
        return false
    }


}
