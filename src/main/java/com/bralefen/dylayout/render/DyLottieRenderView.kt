/*
 * Renders a DyLottieView node as a VisibleLottieAnimationView whose animation JSON is downloaded
 * from the node's URL, stored under a file name derived from the URL's MD5, parsed and then bound
 * on the main thread. lastUrl holds the URL last requested, so updateAnimation replays the bound
 * composition when the URL is unchanged and otherwise starts a new download; a failed download
 * clears it so the next update tries again. The playing flag, together with the view's
 * isAnimating, keeps playFromStart from restarting a running animation and decides whether
 * stopAnimation acts. Visibility changes arrive both from the node in update and from the view's
 * own visibility listener, and both end in updateAnimation or stopAnimation.
 */
package com.bralefen.dylayout.render

import android.content.Context
import android.text.TextUtils
import android.view.View

import com.airbnb.lottie.LottieComposition
import com.airbnb.lottie.LottieCompositionFactory
import com.airbnb.lottie.LottieListener
import com.bralefen.download.CommonDownloadInfo
import com.bralefen.download.MultiDownloadManager
import com.bralefen.dylayout.virtual.DyContext
import com.bralefen.dylayout.virtual.views.DyLottieView
import com.bralefen.dylayout.virtual.views.DyView
import com.bralefen.proom.views.ViewVisibleListener
import com.bralefen.proom.views.VisibleLottieAnimationView
import com.bralefen.thread.ThreadUtils
import com.bralefen.utils.FileUtilsLite
import com.bralefen.utils.MD5Util

import java.io.File

open class DyLottieRenderView(dyContext: DyContext, dyView: DyLottieView, view: DyView?) : DyBaseRenderView<DyLottieView>(dyContext, dyView, view) {

    /**
     * Created in createView; until then every method reaches it through a safe call and does
     * nothing.
     */
    private var animView: VisibleLottieAnimationView? = null
    /**
     * Copied from the node in applyAttributes and passed to loop() each time playFromStart starts
     * playback.
     */
    private var loop = false
    /**
     * Set before the download begins, so a second updateAnimation with the same URL while the
     * download runs calls playFromStart instead of downloading again.
     */
    private var lastUrl: String? = null
    /**
     * Set by playFromStart and cleared only by stopAnimation, so isAnimationRunning can report
     * true even after the view itself stopped.
     */
    private var playing = false

    // Downloads the lottie json into the local cache dir, then parses it and binds it to the view
    private fun loadLottieFile() {
        // A null or empty URL does nothing and leaves lastUrl at its previous value.
        if (!TextUtils.isEmpty(getDyView().getUrl())) {
            val url = getDyView().getUrl()
            lastUrl = url
            if (!TextUtils.isEmpty(url)) {
                // The same URL always maps to the same file name, so nodes sharing a URL share one
                // cached JSON file.
                val path = FileUtilsLite.getPublicRoomDir() + File.separator + "lottie" + File.separator + MD5Util.md5String(url) + ".json"
                val info = CommonDownloadInfo(url, path)
                MultiDownloadManager.getInstance().download(info, object : MultiDownloadManager.MultiDownloadListener {
                    override fun onAsyncLoadSuccess(url: String?, file: File?) {
                        // Without a file nothing is bound, and the URL is fetched again on the
                        // next update.
                        val jsonPath = file ?: run {
                            lastUrl = null
                            return
                        }

                        val json = FileUtilsLite.readTextFile(jsonPath.absolutePath)
                        if (TextUtils.isEmpty(json)) {
                            return
                        }

                        // The key depends on the JSON text, not the URL, so identical content
                        // downloaded from two URLs gets the same key.
                        val lottieTaskCacheKey = "lottie_cache_" + json.hashCode()

                        val listener = object : LottieListener<LottieComposition> {
                            override fun onResult(result: LottieComposition?) {
                                // A result that arrives after the renderer is destroyed is
                                // dropped.
                                if (result != null && !isDestroyed()) {
                                    ThreadUtils.runOnMainThread(object : Runnable {
                                        override fun run() {
                                            animView?.apply {
                                                setComposition(result)
                                                // The composition is bound even while hidden;
                                                // playback then starts later, when a visibility
                                                // change calls updateAnimation.
                                                if (isShown) {
                                                    playFromStart()
                                                }
                                            }
                                        }
                                    })
                                }
                            }
                        }

                        val task = LottieCompositionFactory.k(json, lottieTaskCacheKey)
                        task.f(listener)
                    }

                    override fun onLoadFailed(url: String?) {
                        lastUrl = null
                    }
                })
            }
        }
    }

    private fun playFromStart() {
        animView?.apply {
            // Returns without touching progress while playing, so repeated visibility events do
            // not jump back to frame 0.
            if (isAnimating || playing) {
                return@apply
            }
            progress = 0F
            playAnimation()
            loop(loop)
            playing = true
        }
    }

    override fun update(context: Context, force: Boolean) {
        // The flag is cleared once the node's visibility has been applied and the animation
        // started or stopped, so each change is handled once.
        if (getDyView().getVisibilityChanged().get()) {
            animView?.apply {
                visibility = getDyView().getVisibility()
                if (isShown) {
                    updateAnimation()
                } else {
                    stopAnimation()
                }
            }
            getDyView().getVisibilityChanged().set(false)
        }
        super.update(context, force)
        animView?.also { anim ->
            if (getDyView().getUrlChanged().get()) {
                if (anim.isShown()) {
                    stopAnimation()
                    anim.cancelAnimation()
                    updateAnimation()
                }
                getDyView().getUrlChanged().set(false)
            }
        }
    }

    override fun createView(context: Context): View? {
        animView = VisibleLottieAnimationView(context)

        animView?.setViewVisibleListener(object : ViewVisibleListener {
            override fun onVisibleChanged(visible: Boolean) {
                // Playback needs both the view on screen and the node's visibility set to VISIBLE;
                // anything else stops it.
                if (visible && getDyView().getVisibility() == View.VISIBLE) {
                    updateAnimation()
                } else {
                    stopAnimation()
                }
            }
        })

        return animView
    }

    override fun applyAttributes(context: Context) {
        loop = getDyView().isLoop()
        // -1 repeats forever
        animView?.repeatCount = if (loop) -1 else 1
    }

    fun isAnimationRunning(): Boolean = playing || animView?.isAnimating == true

    fun updateAnimation() {
        // TextUtils.equals treats two nulls as equal, so with no URL and no earlier request this
        // calls playFromStart rather than loadLottieFile.
        if (TextUtils.equals(lastUrl, getDyView().getUrl())) {
            ThreadUtils.runOnMainThread(object : Runnable {
                override fun run() {
                    playFromStart()
                }
            })
        } else {
            loadLottieFile()
        }
    }

    /**
     * The playing flag is cleared when either it or the view reports a running animation.
     */
    fun stopAnimation() {
        animView?.also { anim ->
            if (playing || anim.isAnimating) {
                anim.loop(false)
                playing = false
            }
        }
    }
}
