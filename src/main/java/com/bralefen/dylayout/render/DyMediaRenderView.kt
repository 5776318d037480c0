/*
 * Renders a DyMediaView seat as a VisibleConstraintLayout holding a hidden loading view and the
 * node's rendered children, and registers it with DyContext under the node's media id. update
 * switches between the node's audio and video child views from the member's mode and video flags,
 * and pushes stream config when a stream exists. The layout listener stores the seat's bounds
 * shifted by the shared offset and posts the report to DyContext through a main-looper handler; a
 * media change re-reports the stored rect. release detaches the video surface and, on request, the
 * whole seat.
 */
package com.bralefen.dylayout.render

import android.app.Activity
import android.content.Context
import android.graphics.Rect
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup

import androidx.constraintlayout.widget.ConstraintLayout

import com.bralefen.dylayout.virtual.DyContext
import com.bralefen.dylayout.virtual.views.DyMediaView
import com.bralefen.dylayout.virtual.views.DyView
import com.bralefen.proom.views.ViewLayoutListener
import com.bralefen.proom.views.VisibleConstraintLayout

class DyMediaRenderView(dyContext: DyContext, dyView: DyMediaView, view: DyView?) : DyRenderView<DyMediaView>(dyContext, dyView, view) {

    companion object {
        // Vertical offset added to every reported media rect
        private var sharedOffset = 0

        /**
         * Held in the companion, so one value serves every seat; a new offset only reaches a
         * seat's stored rect at its next layout.
         */
        fun getOffset(): Int {
            return sharedOffset
        }

        fun setOffset(offset: Int) {
            sharedOffset = offset
        }
    }

    /**
     * Stays empty until the first layout, so update skips the re-report on a media change before
     * then.
     */
    private val visibleRect = Rect()

    private var loadingView: DyVideoLoadingRenderView? = null

    private val handler = Handler(Looper.getMainLooper())

    /**
     * Only the exact string "audio" counts; any other non-empty mode takes the video branch.
     */
    private fun isAudioMode(mode: String?): Boolean {
        return TextUtils.equals(mode, "audio")
    }

    override fun applyAttributes(context: Context) {

    }

    override fun update(context: Context, force: Boolean) {
        super.update(context, force)
        // The media id may have changed, so the seat is registered again and the stored rect
        // re-reported; a copy is passed here with false, while the layout listener passes the live
        // field with true.
        if (getDyView().getMediaChanged().get()) {
            getDyContext().registerMediaView(getDyView().getMediaId(), this)
            setLoadingVisible(false)
            if (!visibleRect.isEmpty) {
                getDyContext().reportMediaRect(getDyView().getMediaId(), Rect(visibleRect), getDyView().getMediaType(), getDyView().getUid(), false)
            }
            getDyView().getMediaChanged().set(false)
        }
        val userId = getDyView().getUid()
        if (userId != null) {
            // Stream config is pushed only when DyContext already holds a stream for this uid.
            if (getDyContext().getStream(userId) != null) {
                getDyContext().updateStream(userId, getDyView().getStreamConfig())
            }
            val roomInfo = getDyContext().getMember(userId)
            val setting = roomInfo?.setting
            if (roomInfo != null && setting != null) {
                // An empty mode returns early and leaves the audio and video views as they were.
                if (TextUtils.isEmpty(setting.mode)) {
                    return
                }
                if (isAudioMode(setting.mode)) {
                    getDyView().getAudioView()?.setVisibility(View.VISIBLE)
                    getDyView().getVideoView()?.setVisibility(View.GONE)
                    getDyView().getAudioView()?.getAudioAnimView()?.setAudioOpen(roomInfo.isOpenAudio())
                } else {
                    // Example: video_forbid false but isOpenVideo false shows the audio face with
                    // its open-audio state; video needs both conditions.
                    if (!roomInfo.video_forbid && roomInfo.isOpenVideo()) {
                        getDyView().getAudioView()?.setVisibility(View.GONE)
                        getDyView().getVideoView()?.setVisibility(View.VISIBLE)
                    } else {
                        getDyView().getAudioView()?.setVisibility(View.VISIBLE)
                        getDyView().getVideoView()?.setVisibility(View.GONE)
                        getDyView().getAudioView()?.getAudioAnimView()?.setAudioOpen(roomInfo.isOpenAudio())
                    }
                }
            } else {
                // Without member info or setting, and likewise without a uid below, the seat falls
                // back to the video view with loading hidden.
                getDyView().getAudioView()?.setVisibility(View.GONE)
                getDyView().getVideoView()?.setVisibility(View.VISIBLE)
                setLoadingVisible(false)
            }

        } else {
            getDyView().getAudioView()?.setVisibility(View.GONE)
            getDyView().getVideoView()?.setVisibility(View.VISIBLE)
            setLoadingVisible(false)
        }
    }

    override fun createView(context: Context): View? {

        val customLayerConstraintLayout = VisibleConstraintLayout(context)

        // The seat's own id is the target of the four constraints below, so the 0x0 loading view
        // is stretched to fill the seat.
        customLayerConstraintLayout.id = getViewId()

        val loadingView = DyVideoLoadingRenderView(context, null)
        loadingView.visibility = View.GONE
        val params = ConstraintLayout.LayoutParams(0, 0)
        params.leftToLeft = getViewId()
        params.topToTop = getViewId()
        params.rightToRight = getViewId()
        params.bottomToBottom = getViewId()
        customLayerConstraintLayout.addView(loadingView, params)

        this.loadingView = loadingView

        val list = getDyView().getChildren().toList()
        list.forEach {
            it.render(context)?.also { v -> customLayerConstraintLayout.addView(v.getView()) }
        }

        getDyContext().registerMediaView(getDyView().getMediaId(), this)

        customLayerConstraintLayout.setViewLayoutListener(object : ViewLayoutListener {
            override fun onLayoutChanged(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
                // Example: offset 100 and layout (0, 0, 300, 400) store (0, 100, 300, 500).
                visibleRect.set(l, t + getOffset(), r, b + getOffset())
                // The posted report reads visibleRect when it runs, so a second layout before then
                // changes the rect that is sent.
                handler.post(object : Runnable {
                    override fun run() {
                        getDyContext().reportMediaRect(getDyView().getMediaId(), visibleRect, getDyView().getMediaType(), getDyView().getUid(), true)
                    }
                })
            }
        })

        // Forced so the audio/video choice matches the member's state as soon as the seat exists.
        update(context, true)

        return customLayerConstraintLayout
    }

    fun setLoadingVisible(visible: Boolean) {
        loadingView?.also { it.visibility = if (visible) View.VISIBLE else View.GONE }
        if (visible) {
            // The avatar is loaded only when showing; DyVideoLoadingRenderView ignores a null URL.
            loadingView?.loadImage(getDyContext().getAvatarUrl(getDyView().getUid()))
        }
    }

    /**
     * Frees the member's video from this seat: the video node's views (the stream's surface) are
     * taken off on the UI thread. With removeSeat the seat itself is unregistered and taken off
     * its parent too; without it (e.g. the member's camera was forbidden) the seat stays for the
     * audio face and the loading view.
     */
    fun release(activity: Activity, removeSeat: Boolean) {
        activity.runOnUiThread {
            (getDyView().getVideoView()?.getRenderView()?.getContentView() as? ViewGroup)?.removeAllViews()
            setLoadingVisible(false)
            if (removeSeat) {
                getDyContext().unregisterMediaView(getDyView().getMediaId(), this)
                getContentView()?.let { (it.parent as? ViewGroup)?.removeView(it) }
            }
        }
    }
}
