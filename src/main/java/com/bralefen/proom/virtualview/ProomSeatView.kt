/*
 * Drives one seat in the dynamic room layout. It holds an empty, an audio and a video sub-view,
 * which are injected through setters, and shows whichever one fits the occupant described by the
 * seatInfo property. Props arrive through onApplyProps and onPropChanged. seatInfo JSON is parsed
 * into a ProomUser, which picks audio or video mode, sets the mic indicators and announces the
 * seat's stream to the layout manager. The companion factory builds the seat, records its video,
 * zoom and size state in the layout manager's data center, and registers it by seat number.
 * onBindLayout later turns the layout bean into an absolute rect, stored both here and in the data
 * center. Gift stamps are shown on both media views and cleared by a delayed main-thread message.
 */
package com.bralefen.proom.virtualview

import android.content.Context
import android.graphics.Rect
import android.os.Looper
import android.os.Message
import android.text.TextUtils
import android.view.View
import com.engine.utils.JSONUtils
import com.bralefen.base.WeakHandler
import com.bralefen.bean.chat.ChatGift
import com.bralefen.detail.refactor.livefeature.proom.smallgift.IProomVideoCover
import com.bralefen.proom.ProomLayoutManager
import com.bralefen.proom.ProomLayoutUtils
import com.bralefen.proom.bean.ProomUser
import com.bralefen.proom.virtualview.bean.ProomDyLayoutBean
import com.bralefen.proom.virtualview.bean.ProomDyStreamBean
import com.bralefen.proom.virtualview.props.ProomDySeatProps
import com.bralefen.proom.virtualview.props.ProomDyViewGroupProps
import com.bralefen.utils.LivingLog
import org.json.JSONObject

/**
 * The constructor is private, so instances come only from create, which also records the seat
 * state and registers the seat with the layout manager.
 */
class ProomSeatView private constructor(layoutManager: ProomLayoutManager) :
    ProomCommonViewGroup<ProomDySeatProps>(layoutManager),
    IProomVideoCover,
    WeakHandler.IHandler {

    /**
     * The sub-views are set from outside through the setters below and may stay null, so every use
     * goes through a safe call.
     */
    private var emptyView: ProomSeatEmptyView? = null
    private var audioView: ProomSeatAudioView? = null
    private var videoView: ProomSeatVideoView? = null

    /**
     * Occupant parsed from the latest non-empty seatInfo. It is null for an empty seat, and then
     * updateUserRect and the layout-dirty refresh do nothing.
     */
    private var user: ProomUser? = null

    /**
     * These record which media view holds the occupant, so setPlaybackEnabled talks to the right
     * one. At most one is true, and both are false for an empty seat or when seatInfo parses to
     * null.
     */
    private var audioMode = false
    private var videoMode = false

    /**
     * Rect reported by updateUserRect. applyLayoutRect replaces it with the computed rect, which
     * also goes to the data center that getRect reads.
     */
    private var rect = Rect()

    /**
     * Bound to the main looper, so the delayed MSG_CLEAR that ends a gift stamp reaches
     * handleMessage on the UI thread.
     */
    private val handler = WeakHandler(this, Looper.getMainLooper())

    /**
     * Null or empty seatInfo resets the seat to its empty look: placeholder shown, both media
     * views hidden, mics off, stamps cleared and any pending stamp clear cancelled. Otherwise the
     * JSON becomes the current user. If parsing gives null, only the user and both modes are reset
     * and the views stay as they were.
     */
    private fun applySeatInfo(seatInfo: String?) {
        audioMode = false
        videoMode = false
        if (TextUtils.isEmpty(seatInfo)) {
            this.user = null
            emptyView?.visibility = View.VISIBLE
            audioView?.visibility = View.GONE
            videoView?.visibility = View.GONE
            videoView?.isBaseViewVisible = false
            audioView?.isBaseViewVisible = false
            audioView?.notifyMicChanged(false)
            videoView?.notifyMicChanged(false)
            audioView?.setStampText("")
            videoView?.setStampText("")

            handler.removeMessages(MSG_CLEAR)
            return
        }
        this.user = JSONUtils.fromJson(ProomUser::class.java, seatInfo)
        val user = this.user
        if (user != null) {
            emptyView?.visibility = View.GONE

            // Video is shown only when the occupant's video is both open and allowed; otherwise
            // the audio view is used. The mic indicator follows the same rule for audio, so audio
            // that is open but not allowed shows the mic as off.
            if (user.isOpenVideo() && user.isAllowVideo()) {
                audioView?.visibility = View.GONE
                videoView?.visibility = View.VISIBLE
                videoView?.updateSeatInfo(props.video, props.zoomable, props.bigger, user)
                audioView?.isBaseViewVisible = false

                audioView?.notifyMicChanged(false)
                videoView?.notifyMicChanged(user.isOpenAudio() && user.isAllowAudio())
                videoMode = true
            } else {
                audioView?.visibility = View.VISIBLE
                videoView?.visibility = View.GONE
                audioView?.updateSeatInfo(props.video, props.zoomable, props.bigger, user)
                videoView?.isBaseViewVisible = false

                audioView?.notifyMicChanged(user.isOpenAudio() && user.isAllowAudio())
                videoView?.notifyMicChanged(false)
                audioMode = true
            }

            // The stream props are announced under the occupant's uid each time the seat is
            // filled, so the layout manager can link the stream to this user.
            layoutManager.notifyStream(user.user?.uid, props.stream)
        }
    }

    /**
     * Each key is handled only when present, so a partial props object leaves the other settings
     * untouched. video, zoomable and bigger mark the layout dirty, which republishes the seat
     * state and refreshes both media views for the current occupant.
     */
    override fun onApplyProps(rootView: ProomRootView, pObj: JSONObject) {
        super.onApplyProps(rootView, pObj)
        var layoutDirty = false
        if (pObj.has("asHost")) {
            // asHost falls back to false and asGuest to true in both optString and parseBoolean.
            // These two only change the empty placeholder's selected and enabled state.
            val asHostValue = pObj.optString("asHost", "0")
            props.asHost = ProomLayoutUtils.parseBoolean(asHostValue, false)

            emptyView?.setSeatSelected(props.asHost)
        }
        if (pObj.has("asGuest")) {
            val asGuestValue = pObj.optString("asGuest", "1")
            props.asGuest = ProomLayoutUtils.parseBoolean(asGuestValue, true)

            emptyView?.setSeatEnabled(props.asGuest)
        }
        if (pObj.has("video")) {
           props.video = pObj.optInt("video", 0)
            layoutDirty = true
        }
        if (pObj.has("zoomable")) {
            val asHostValue = pObj.optString("zoomable", "0")
            props.zoomable = ProomLayoutUtils.parseBoolean(asHostValue, false)
            layoutDirty = true
        }
        if (pObj.has("bigger")) {
            val asHostValue = pObj.optString("bigger", "0")
            props.bigger = ProomLayoutUtils.parseBoolean(asHostValue, false)
            layoutDirty = true
        }
        if (layoutDirty) {
            // Keyed by the seat number as a string, the same key that create, getRect and
            // applyLayoutRect use.
            layoutManager.dataCenter.putSeatState(props.seat.toString(), props.video, props.zoomable, props.bigger)
            val user = user
            if (user != null) {
                videoView?.updateSeatInfo(props.video, props.zoomable, props.bigger, user)
                audioView?.updateSeatInfo(props.video, props.zoomable, props.bigger, user)
            }
        }
        // A stream value that is not a JSON object is ignored. A new stream is re-announced at
        // once when the seat already has an occupant.
        if (pObj.has("stream")) {
            val streamObj = pObj.optJSONObject("stream")
            if (streamObj != null) {
                props.stream = ProomDyStreamBean(streamObj)
                val user = this.user
                if (user != null) {
                    layoutManager.notifyStream(user.user?.uid, props.stream)
                }
            }
        }
        // A layout change re-reports the occupant's rect; with no occupant nothing is sent.
        if (pObj.has("layout")) {
            updateUserRect()
        }
    }

    /**
     * Only seatInfo has seat-specific handling here; every other prop goes only to the base class.
     */
    override fun onPropChanged(prop: String, value: String?) {
        super.onPropChanged(prop, value)
        if (TextUtils.equals(prop, "seatInfo")) {
            applySeatInfo(value)
        }
    }

    fun setMuted(value: Boolean) {
        videoView?.setFollowButtonEnabled(value)
        audioView?.setFollowButtonEnabled(value)
    }

    /**
     * Toggles the base view of whichever media view is visible, checking audio first. With neither
     * visible, nothing changes.
     */
    fun setAudioEnabled(value: Boolean) {
        if (audioView?.isViewVisible == true) {
            audioView?.isBaseViewVisible = value
        } else if (videoView?.isViewVisible == true) {
            videoView?.isBaseViewVisible = value
        }
    }

    /**
     * Relies on the mode chosen in applySeatInfo, so an empty seat ignores the call.
     */
    fun setPlaybackEnabled(value: Boolean) {
        if (audioMode) {
            audioView?.notifySpeakerChanged(value)
        } else if (videoMode) {
            videoView?.notifySpeakerChanged(value)
        }
    }

    fun updateUserRect() {
        user?.let {
            layoutManager.notifyUserRect(it, rect)
        }
    }

    fun setAudioView(view: ProomSeatAudioView?) {
        this.audioView = view
    }

    /**
     * Any pending clear is cancelled before the new stamp is shown, so an earlier gift's timer
     * cannot erase it. A null or empty labalPic clears the stamp and sets no timer. The duration
     * is in seconds, with 1 as the fallback when it is missing; labalDuration 5 schedules the
     * clear after 5000 ms.
     */
    override fun onGiftReceived(giftChat: ChatGift?) {
        handler.removeMessages(MSG_CLEAR)
        val stampUrl = giftChat?.mGiftBean?.relativeInfo?.property?.labalPic
        audioView?.setStampText(stampUrl)
        videoView?.setStampText(stampUrl)
        if (!TextUtils.isEmpty(stampUrl)) {
            val giftDuration = giftChat?.mGiftBean?.relativeInfo?.property?.labalDuration ?: 1
            handler.sendEmptyMessageDelayed(MSG_CLEAR, giftDuration * 1000L)
        }
    }

    fun setEmptyView(view: ProomSeatEmptyView?) {
        this.emptyView = view
    }

    /**
     * Reads the seat rect from the data center by seat key, not the local rect field.
     */
    override fun getRect(): Rect? {
        return layoutManager.dataCenter.getSeatRect(props.seat.toString())
    }

    fun setRect(rect: Rect) {
        this.rect = rect
    }

    fun setVideoView(view: ProomSeatVideoView?) {
        this.videoView = view
    }

    override fun onRecycle() {

    }

    /**
     * Without an underlying view, width and height fall back to the default size and visibility
     * reports GONE.
     */
    override fun getHeight(): Int {
        return view?.height ?: ProomLayoutUtils.getDefaultSize()
    }

    override fun getVisibility(): Int {
        return view?.visibility ?: View.GONE
    }

    override fun getWidth(): Int {
        return view?.width ?: ProomLayoutUtils.getDefaultSize()
    }

    /**
     * Only the video view gets the loading indicator; the audio view is left as it is.
     */
    fun setLoading(isLoading: Boolean) {
        LivingLog.logDebug("proom-view", "showloadingview = $isLoading")
        videoView?.showLoadingView(isLoading)
    }

    /**
     * Removes any remaining MSG_CLEAR before clearing both stamps, so no duplicate clear stays
     * queued.
     */
    override fun handleMessage(msg: Message?) {
        when (msg?.what) {
            MSG_CLEAR -> {
                handler.removeMessages(MSG_CLEAR)
                audioView?.setStampText("")
                videoView?.setStampText("")
            }
        }
    }

    companion object {

        // Clears the gift stamp once its display time has passed
        private const val MSG_CLEAR = 60

        /**
         * Builds the seat, records its video, zoom and size state in the data center, and
         * registers the seat under its seat number so the layout manager can find it.
         */
        fun create(
            context: Context,
            layoutManager: ProomLayoutManager,
            props: ProomDySeatProps,
            parent: ProomCommonViewGroup<out ProomDyViewGroupProps>?,
        ): ProomSeatView {
            val seatView = ProomSeatView(layoutManager)
            seatView.initView(context, props, parent)
            seatView.data = props.data

            updateSeatStream(layoutManager, props)
            registerView(layoutManager, props.seat.toString(), seatView)
            return seatView
        }

        private fun updateSeatStream(
            layoutManager: ProomLayoutManager,
            staProps: ProomDySeatProps,
        ) {
            layoutManager.dataCenter.putSeatState(staProps.seat.toString(), staProps.video, staProps.zoomable, staProps.bigger)
        }

        private fun registerView(layoutManager: ProomLayoutManager, seat: String, view: ProomSeatView) {
            layoutManager.registerSeat(seat, view)
        }

        /**
         * Turns the layout bean's offsets into an absolute rect inside the manager's bounds.
         * Nothing happens without bounds, without a bean, or when width or height is auto.
         * Int.MIN_VALUE marks an unset edge. Horizontally, left wins over right, then centerLand
         * comes next, and an axis with none of these set stays at 0. Example: bounds 0..1080 with
         * right 40 and width 300 give right 1040 and left 740; with centerLand and width 360 they
         * give left 360 and right 720.
         */
        private fun applyLayoutRect(view: ProomSeatView, layoutManager: ProomLayoutManager, staProps: ProomDySeatProps) {
            if (layoutManager.bounds == null) {
                return
            }
            val layoutBean = staProps.layoutBean
            if (layoutBean == null || layoutBean.widthAuto || layoutBean.heightAuto) {
                return
            }
            val usableRect = Rect()
            if (layoutBean.left > Int.MIN_VALUE) {
                usableRect.left = layoutManager.bounds!!.left + layoutBean.left
                usableRect.right = usableRect.left + layoutBean.width
            } else if (layoutBean.right > Int.MIN_VALUE) {
                usableRect.right = layoutManager.bounds!!.right - layoutBean.right
                usableRect.left = usableRect.right - layoutBean.width
            } else if (layoutBean.centerLand) {
                usableRect.left = layoutManager.bounds!!.left + (layoutManager.bounds!!.width() - layoutBean.width) / 2
                usableRect.right = usableRect.left + layoutBean.width
            }
            // Vertical placement follows the same rule, using top, bottom and centerPort.
            if (layoutBean.top > Int.MIN_VALUE) {
                usableRect.top = layoutManager.bounds!!.top + layoutBean.top
                usableRect.bottom = usableRect.top + layoutBean.height
            } else if (layoutBean.bottom > Int.MIN_VALUE) {
                usableRect.bottom = layoutManager.bounds!!.bottom - layoutBean.bottom
                usableRect.top = usableRect.bottom - layoutBean.height
            } else if (layoutBean.centerPort) {
                usableRect.top = layoutManager.bounds!!.top + (layoutManager.bounds!!.height() - layoutBean.height) / 2
                usableRect.bottom = usableRect.top + layoutBean.height
            }
            // The same Rect object is kept locally and stored as both the seat rect and the seat
            // layout rect.
            view.setRect(usableRect)
            layoutManager.dataCenter.putSeatRect(staProps.seat.toString(), usableRect)
            layoutManager.dataCenter.putSeatLayoutRect(staProps.seat.toString(), usableRect)
        }
    }

    /**
     * applyLayoutRect runs first, so the seat rect in the data center is already updated when
     * layoutVideoInSeat runs.
     */
    override fun onBindLayout(layoutBean: ProomDyLayoutBean, viewGroup: ProomViewGroup<*>?) {
        super.onBindLayout(layoutBean, viewGroup)
        applyLayoutRect(this, layoutManager, props)
        videoView?.layoutVideoInSeat(layoutManager, props, this)
    }
}
