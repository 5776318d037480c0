/*
 * Plays an H5 video request of type h264 or webm as a render widget, and reports its end or
 * failure through IH5PlayVideoListener. create normalizes the loop count and prefers an existing
 * local file over the play URL. It then builds the matching base surface, which serves as both the
 * drawn surface and the playback controller, and keeps it only when it opens. Completion and
 * errors come back through stateListener, which reports to the listener and then calls stop() to
 * remove the widget from the engine. needRecreate and updateInfo let a caller reuse the widget for
 * a new request naming the same video.
 */
package com.bralefen.video_render.widget

import android.text.TextUtils
import com.bralefen.env.AppEnvLite
import com.bralefen.h5video.IH5PlayVideoListener
import com.bralefen.info.H5PlayVideoInfo
import com.bralefen.utils.FileUtilsLite
import com.bralefen.utils.LivingLog
import com.bralefen.video_render.engine.VideoRenderEngine
import com.bralefen.video_render.gift.H264VideoBaseSurface
import com.bralefen.video_render.gift.IH5PlayContorlInterface
import com.bralefen.video_render.gift.IH5PlayStateListener
import com.bralefen.video_render.gift.WebmVideoBaseSurface
import com.bribenor.SourceBaseSurface
import com.bribenor.SurfaceTextureBaseSurface

class H5VideoPlayerWidget(var playVideoInfo: H5PlayVideoInfo, private val listener: IH5PlayVideoListener, private var layer: Int) : BaseWidget(true, false, true) {
    private var surface: SurfaceTextureBaseSurface? = null
    private var controller: IH5PlayContorlInterface? = null

    /**
     * Both callbacks report to the listener before removing the widget; completion sets the action
     * to 5 first.
     */
    private val stateListener = object : IH5PlayStateListener {
        override fun onPlayCompleted(info: H5PlayVideoInfo) {
            markEnded(info)
            stop()
        }

        override fun onPlayError(info: H5PlayVideoInfo, errorCode: Int) {
            dispatchFailure(info, errorCode)
            stop()
        }
    }

    private fun dispatchState(info: H5PlayVideoInfo, state: Int) {
        listener.onVideoCallback(info.mVideoCallBack, info.mId, info.mVideoAction, state)
    }

    private fun markEnded(info: H5PlayVideoInfo) {
        info.mVideoAction = 5
        dispatchState(info, 0)
    }

    /**
     * errorCode is not passed on. A failure sends the same state 0 as completion; the two differ
     * only in that completion first changes the action.
     */
    private fun dispatchFailure(info: H5PlayVideoInfo, errorCode: Int) {
        dispatchState(info, 0)
    }

    /** A new request needs a new widget when it plays another video (type, url or file). */
    fun needRecreate(info: H5PlayVideoInfo): Boolean {
        // TextUtils.equals treats two nulls as equal, so a request without a file path matches a
        // widget whose request also has none.
        return !TextUtils.equals(info.mVideoType, playVideoInfo.mVideoType)
                || !TextUtils.equals(info.mPlayUrl, playVideoInfo.mPlayUrl)
                || !TextUtils.equals(info.mFilePath, playVideoInfo.mFilePath)
    }

    /** Takes a new request for the same video: its callback, place and looping (loop below 0). */
    fun updateInfo(info: H5PlayVideoInfo) {
        playVideoInfo = info
        setLooping(info.mLoop < 0)
    }

    fun canPlay(info: H5PlayVideoInfo?): Boolean {
        // This is false before create succeeds and after stop() or release() has cleared the
        // controller; otherwise the surface decides through isSameVideo.
        if (controller != null && controller!!.isSameVideo(info)) {
            return true
        }
        return false
    }

    fun pause() {
        LivingLog.logInfo("H5VideoPlayerWidget", "pause $playVideoInfo")
        // Both pause and resume do nothing without a controller.
        controller?.pause2()
    }

    fun resume() {
        LivingLog.logInfo("H5VideoPlayerWidget", "resume $playVideoInfo")
        controller?.start2()
    }

    fun setLooping(looping: Boolean) {
        controller?.run {
            setLooping(looping)
        }
    }

    /**
     * Only the controller reference is dropped here; the surface is freed in release().
     */
    fun stop() {
        LivingLog.logInfo("H5VideoPlayerWidget", "stop $playVideoInfo")
        VideoRenderEngine.removeWidget(this)
        controller = null
    }

    override fun create(): Boolean {
        super.create()
        // Maps a loop count of 0 to 1 and any negative count to 0, so -1 becomes 0 and 3 stays 3.
        // This rewrites playVideoInfo itself, so a second create reads the mapped value: a 0 that
        // came from -1 then becomes 1.
        if (playVideoInfo.mLoop == 0) {
            playVideoInfo.mLoop = 1
        } else if (playVideoInfo.mLoop < 0) {
            playVideoInfo.mLoop = 0
        }

        // The local file is used only when its path is non-empty and the file exists; otherwise
        // the URL is played and isFromNet stays true.
        var filePath: String = playVideoInfo.mPlayUrl
        var isFromNet = true
        if (!TextUtils.isEmpty(playVideoInfo.mFilePath) && FileUtilsLite.fileExists(playVideoInfo.mFilePath)) {
            filePath = playVideoInfo.mFilePath
            isFromNet = false
        }

        // Any other video type leaves the surface and controller unset and still returns true.
        when (playVideoInfo.mVideoType) {
            "h264" -> {
                val engine = VideoRenderEngine
                val baseSurface = H264VideoBaseSurface(AppEnvLite.getContext(), engine.getRenderHandler())
                baseSurface.setVideoInfo(playVideoInfo)
                val result = baseSurface.openUrl(filePath, playVideoInfo.mLoop, isFromNet)
                baseSurface.setPlayStateListener(stateListener)
                // As in the webm case, an h264 open failure is reported to the listener.
                if (result < 0) {
                    engine.getBaseEngine().releaseBaseSurface(baseSurface)
                    dispatchFailure(playVideoInfo, result)
                    return false
                }
                this.controller = baseSurface
                this.surface = baseSurface
            }
            "webm" -> {
                // The webm surface is built without the render handler and is opened through
                // init() instead of openUrl.
                val baseSurface = WebmVideoBaseSurface(filePath, playVideoInfo.mMd5, playVideoInfo.mLoop)
                baseSurface.setVideoInfo(playVideoInfo)
                val result = baseSurface.init()
                baseSurface.setPlayStateListener(stateListener)
                if (result < 0) {
                    VideoRenderEngine.getBaseEngine().releaseBaseSurface(baseSurface)
                    dispatchFailure(playVideoInfo, result)
                    return false
                }
                this.controller = baseSurface
                this.surface = baseSurface
            }
        }
        return true
    }

    override fun getSurface(): SourceBaseSurface? {
        return surface
    }

    override fun release() {
        if (this.surface == null) {
            return
        }
        // Looping is turned off while the controller is still set, and then the engine frees the
        // surface. Both references are cleared afterwards, so a later release returns early.
        val surface = this.surface
        surface?.let {
            setLooping(false)
            VideoRenderEngine.getBaseEngine().releaseBaseSurface(surface)
            this.surface = null
            this.controller = null
        }
    }

    override fun getLayer(): Int {
        return layer
    }

    override fun setLayer(layer: Int) {
        this.layer = layer
    }
}
