/*
 * Shows a Lottie animation whose JSON is downloaded from the url prop. The JSON is cached in a
 * file named after the url's MD5 hash, then built into a composition and played. Playback starts
 * and stops as the view's visibility, the url or the show and reset hooks change. lastUrl records
 * which url has already been loaded, so refreshLottie either replays or downloads again.
 * animStarted blocks a second start until stopAnimation clears it.
 */
package com.bralefen.proom.virtualview

import android.content.Context
import android.text.TextUtils
import android.view.View
import com.airbnb.lottie.LottieComposition
import com.airbnb.lottie.LottieCompositionFactory
import com.airbnb.lottie.LottieListener
import com.bralefen.download.CommonDownloadInfo
import com.bralefen.download.MultiDownloadManager
import com.bralefen.proom.ProomLayoutManager
import com.bralefen.proom.views.ViewVisibleListener
import com.bralefen.proom.views.VisibleLottieAnimationView
import com.bralefen.proom.virtualview.props.ProomDyLottieAnimProps
import com.bralefen.proom.virtualview.props.ProomDyViewGroupProps
import com.bralefen.thread.ThreadUtils
import com.bralefen.utils.FileUtilsLite
import com.bralefen.utils.MD5Util
import org.json.JSONObject
import java.io.File

open class ProomLottieAnimView(manager: ProomLayoutManager) : ProomBaseView<ProomDyLottieAnimProps>(manager) {
    /**
     * Copied from props in bindProps; also reapplied in playAnimation through lottieView.loop.
     */
    private var loop: Boolean = false
    /**
     * Set when playAnimation starts a run and cleared by stopAnimation, so repeated refreshes
     * cannot restart a run that is still going.
     */
    private var animStarted: Boolean = false
    /**
     * The url whose download was last started. It is set before the download finishes, so a repeat
     * refresh for the same url only replays.
     */
    private var lastUrl: String? = null
    /**
     * lateinit, so createView must run before bindProps, applyJson, refreshLottie or stopAnimation
     * reach it.
     */
    private lateinit var lottieView: VisibleLottieAnimationView
    var visible = false
    /**
     * When false, the visibility listener neither starts nor stops the animation, but it still
     * records visible.
     */
    var active = true

    companion object {
        fun create(context: Context, manager: ProomLayoutManager,
                   props: ProomDyLottieAnimProps,
                   parent: ProomCommonViewGroup<out ProomDyViewGroupProps>?): ProomLottieAnimView {
            return ProomLottieAnimView(manager).apply {
                setup(context, props, parent)
                applyData(props.data)
            }
        }
    }

    private fun loadLottieFile() {
        if (!TextUtils.isEmpty(getProps().url)) {
            lastUrl = getProps().url
            val url = getProps().url ?: return
            if (TextUtils.isEmpty(url)) {
                return
            }
            // The file name comes from the url's MD5 hash, so the same url always maps to the same
            // cache file.
            val path = FileUtilsLite.getPublicRoomDir() + File.separator + "lottie" + File.separator +
                    MD5Util.md5String(url) + ".json"
            MultiDownloadManager.getInstance().download(CommonDownloadInfo(url, path),
                    object : MultiDownloadManager.MultiDownloadListener {
                        override fun onAsyncLoadSuccess(str: String?, file: File?) {
                            if (file != null) {
                                val lottieJson = FileUtilsLite.readTextFile(file.absolutePath) ?: return
                                if (!TextUtils.isEmpty(lottieJson)) {
                                    // The key is built from the JSON text's hash, so identical
                                    // content shares one cached composition even when it comes
                                    // from different urls.
                                    val cachekey = "lottie_cache_" + lottieJson.hashCode()
                                    LottieCompositionFactory.fromJsonString(lottieJson, cachekey).addListener(object : LottieListener<LottieComposition> {
                                        override fun onResult(result: LottieComposition?) {
                                            // Drops the result if this view was released while the
                                            // composition was being parsed.
                                            if (result == null || isReleased()) {
                                                return
                                            }
                                            // The composition is applied on the UI thread, and
                                            // play only starts if the view is on screen by then.
                                            ThreadUtils.runOnUiThread(Runnable {
                                                lottieView.setComposition(result)
                                                if (lottieView.isShown) {
                                                    playAnimation()
                                                }
                                            })
                                        }
                                    })
                                }
                            }
                        }

                        override fun onLoadFailed(s: String?) {
                            // Clears lastUrl only if it still refers to this url, so the next
                            // refreshLottie tries the download again.
                            if (TextUtils.equals(lastUrl, url)) lastUrl = null
                        }
                    })
        }
    }

    private fun playAnimation() {
        if (::lottieView.isInitialized) {
            // Skips the call if the animation is already running or a run has been started and not
            // yet stopped.
            if (!lottieView.isAnimating && !animStarted) {
                lottieView.progress = 0f
                lottieView.playAnimation()
                lottieView.loop(loop)
                animStarted = true
            }
        }
    }

    override fun applyJson(rootView: ProomRootView, pObj: JSONObject) {
        super.applyJson(rootView, pObj)
        if (pObj.has("url")) {
            // A url key with no usable string gives an empty url, and loadLottieFile then does
            // nothing.
            getProps().url = pObj.optString("url", "")
            // The current run is stopped and cancelled before the url changes, so refreshLottie
            // can start the new one from progress 0.
            stopAnimation()
            lottieView.cancelAnimation()
            if (getView()?.isShown == true) {
                refreshLottie()
            }
        }
    }

    override fun onPropChanged(prop: String, value: String?) {
        super.onPropChanged(prop, value)
        when(prop) {
            "url" -> {
                // Ignores null and unchanged values, so the same url sent again does not download
                // or restart anything.
                if (value != null && !TextUtils.equals(getProps().url, value)) {
                    getProps().url = value
                    if (getView()?.isShown == true) {
                        refreshLottie()
                    }
                }
            }
        }
    }

    override fun bindProps(context: Context, props: ProomDyLottieAnimProps, group: ProomViewGroup<*>?) {
        loop = props.loop
        // -1 repeats forever; 1 plays one extra pass after the first.
        lottieView.repeatCount = if (loop) -1 else 1
    }

    fun refreshLottie() {
        // Same url as last loaded: only replay, on the UI thread. Otherwise download and build the
        // composition again.
        if (TextUtils.equals(lastUrl, getProps().url)) {
            ThreadUtils.runOnUiThread(Runnable {
                playAnimation()
            })
        } else {
            loadLottieFile()
        }
    }

    protected fun stopAnimation() {
        // Does not cancel playback. It turns looping off so the running pass ends by itself. It
        // also clears animStarted so the next refresh can play again.
        if (animStarted && lottieView.isAnimating) {
            lottieView.loop(false)
        }
        animStarted = false
    }

    override fun createView(context: Context): View? {
        lottieView = VisibleLottieAnimationView(context).apply {
            setViewVisibleListener(object : ViewVisibleListener {
                override fun onVisibleChanged(visible: Boolean) {
                    if (active) {
                        // Plays only when the view becomes visible and the visibility prop is also
                        // VISIBLE. Any other change stops the animation.
                        if (visible && getProps().visibility == View.VISIBLE) {
                            refreshLottie()
                        } else {
                            stopAnimation()
                        }
                    }
                    this@ProomLottieAnimView.visible = visible
                }
            })
        }
        return lottieView
    }

    override fun onReset() {
        super.onReset()
        stopAnimation()
    }

    override fun onShow() {
        super.onShow()
        if (getView()?.isShown == true) {
            refreshLottie()
        } else {
            stopAnimation()
        }
    }
}
