/*
 * Shows a horizontal strip of hot words over a live room, which fetches its words over HTTP, trims
 * them and slides in and out with animations. Showing and hiding go through messages on a
 * main-looper WeakHandler: scheduleShow posts a show after 3000 ms, and hideWithAnimation posts a
 * hide whose animation end sets GONE. The allowShow flag is cleared whenever the user dismisses
 * the strip or a load yields too few words, and it blocks later shows until reset or a forced
 * request or show. The ProomHotWordCallback decides whether the view loads its own words or
 * accepts them through updateHotWords.
 */
package com.bralefen.views.emojiedit.hotword

import android.app.Activity
import android.content.Context
import android.os.Looper
import android.os.Message
import android.util.AttributeSet
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.engine.imageloader.FrescoImageLoader
import com.facebook.drawee.view.SimpleDraweeView
import com.bralefen.XpackConfig
import com.bralefen.base.CustomConstraint
import com.bralefen.base.WeakHandler
import com.bralefen.env.AppEnvLite
import com.bralefen.network.HttpClient
import com.bralefen.network.HttpConstant
import com.bralefen.network.HttpError
import com.bralefen.network.HttpRequest
import com.bralefen.network.HttpUtilsLite
import com.bralefen.network.Request.ModelRequest
import com.bralefen.network.Request.ModelRequestListener
import com.bralefen.utils.DisplayUtils
import com.bralefen.utils.Utils
import com.ixvavan.kuaiya.R
import java.util.concurrent.atomic.AtomicBoolean

/**
 * It listens to word clicks from the adapter and to clicks on the close button and riddle icon,
 * and it receives the handler's show and hide messages in handleMessage.
 */
class OutlayHotWordView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : CustomConstraint(context, attrs, defStyleAttr), OutlayHotWordAdapter.OutlayHotWordClickListener, View.OnClickListener, WeakHandler.IHandler {
    companion object {
        private const val SHOW_DELAY: Int = 3000
        /**
         * Each path that posts one of these codes first removes any pending message with the same
         * code, so at most one of each waits in the queue.
         */
        private const val MESSAGE_WHAT_SHOW: Int = 100
        private const val MESSAGE_WHAT_HIDE: Int = 200
    }

    private var closeButton: ImageView? = null
    private var riddleIcon: SimpleDraweeView? = null
    private var hotWordList: RecyclerView? = null
    private var hotWordAdapter: OutlayHotWordAdapter? = null
    private var riddleInfo: RiddleInfo? = null
    private var callback: OutlayHotWordCallback? = null
    private var proomCallback: ProomHotWordCallback? = null
    /**
     * Bound to the main looper, so handleMessage changes visibility and starts animations on the
     * UI thread, whichever thread posted the message.
     */
    private val handler = WeakHandler(this, Looper.getMainLooper())
    private val showAnimation: Animation
    private val hideAnimation: Animation
    /**
     * True while a hot-word request is in flight; loadHotWords returns early while it is set, and
     * both the response and the failure handlers clear it.
     */
    private val requestFlag = AtomicBoolean(false)
    // Cleared once the user dismissed the view; reset() allows showing again
    private var allowShow: Boolean = true

    init {
        showAnimation = AnimationUtils.loadAnimation(context, R.anim.bu)
        hideAnimation = AnimationUtils.loadAnimation(context, R.anim.bv)
    }

    override fun getLayoutId(): Int = R.layout.ab3

    /**
     * The list and its adapter are set up only if the RecyclerView is found, so every later use
     * goes through a null-safe call.
     */
    override fun initView() {
        closeButton = findViewById(R.id.b_n)
        closeButton?.setOnClickListener(this)
        riddleIcon = findViewById(R.id.b_i)
        riddleIcon?.setOnClickListener(this)
        findViewById<RecyclerView>(R.id.d_k)?.let {
            hotWordList = it
            val manager = LinearLayoutManager(context)
            manager.orientation = LinearLayoutManager.HORIZONTAL
            hotWordList?.layoutManager = manager
            hotWordAdapter = OutlayHotWordAdapter()
            hotWordAdapter?.clickListener = this
            hotWordList?.adapter = hotWordAdapter
        }
    }

    override fun onClick(v: View?) {
        v?.let {
            when (it.id) {
                // The close button and the riddle icon both hide with forBidShowAgain true, so the
                // strip stays down until reset or a forced request or show; the icon notifies the
                // callback first.
                R.id.b_n -> {
                    hideWithAnimation(true)
                }
                R.id.b_i -> {
                    callback?.onRiddleIconClicked()
                    hideWithAnimation(true)
                }
            }
        }
    }

    override fun onHotwordClick(hotWord: Hotword?) {
        callback?.onHotWordSelected(hotWord)
        hideWithAnimation(true)
    }

    fun getCallback(): OutlayHotWordCallback? = callback

    fun setCallback(cb: OutlayHotWordCallback?) {
        this.callback = cb
    }

    fun setProomCallback(cb: ProomHotWordCallback?) {
        this.proomCallback = cb
    }

    /**
     * The checks run in this order: config switch, host activity state, then allowShow. An invalid
     * activity hides the strip without blocking later shows. Restarting the timer means repeated
     * calls within 3000 ms push the show back rather than queuing several.
     */
    fun scheduleShow() {
        if (XpackConfig.INSTANCE.hideHotWordBar()) {
            return
        }
        // Precondition: the view's context is an Activity.
        if (Utils.isActivityInvalid(context as Activity)) {
            hideWithAnimation(false)
            return
        }
        if (!allowShow) {
            return
        }
        handler.removeMessages(MESSAGE_WHAT_HIDE)
        handler.removeMessages(MESSAGE_WHAT_SHOW)
        handler.sendEmptyMessageDelayed(MESSAGE_WHAT_SHOW, SHOW_DELAY.toLong())
    }

    @JvmOverloads
    fun hideWithAnimation(forBidShowAgain: Boolean = false) {
        if (forBidShowAgain) {
            allowShow = false
            handler.removeMessages(MESSAGE_WHAT_SHOW)
        }
        handler.removeMessages(MESSAGE_WHAT_HIDE)
        if (isShown) {
            handler.sendEmptyMessage(MESSAGE_WHAT_HIDE)
        }
    }

    override fun handleMessage(msg: Message?) {
        when (msg?.what) {
            MESSAGE_WHAT_SHOW -> {
                // The show is also skipped when no callback is set or the callback returns false,
                // since only true passes the check.
                if (hotWordAdapter?.isEmpty == true) return

                if (callback?.isShowable() == true) {
                    visibility = View.VISIBLE
                    startAnimation(showAnimation)
                }
            }
            MESSAGE_WHAT_HIDE -> {
                // The view stays VISIBLE during the hide animation and becomes GONE only when the
                // animation ends.
                hideAnimation.setAnimationListener(object : Animation.AnimationListener {
                    override fun onAnimationStart(p0: Animation?) {

                    }

                    override fun onAnimationEnd(p0: Animation?) {
                        visibility = View.GONE
                    }

                    override fun onAnimationRepeat(p0: Animation?) {
                    }
                })
                startAnimation(hideAnimation)
            }
        }
    }

    /**
     * Hides at once without animation, empties the list and lifts any dismissal, so the next
     * scheduleShow can show the strip again.
     */
    fun reset() {
        handler.removeMessages(MESSAGE_WHAT_SHOW)
        handler.removeMessages(MESSAGE_WHAT_HIDE)
        visibility = View.GONE
        hotWordAdapter?.clear()
        allowShow = true
    }

    fun hide() {
        hideWithAnimation()
    }

    private fun checkProomActive(): Boolean {
        return proomCallback?.isActive() == true
    }

    /**
     * Config picks the layout: either the close button with margin a0d, or the riddle icon with
     * margin a0b. The icon image loads only when a riddle is given and the proom callback is not
     * active; otherwise the icon keeps its current image.
     */
    fun setRiddleInfo(riddle: RiddleInfo?) {
        this.riddleInfo = riddle
        val isActive = riddle != null && !checkProomActive()
        var listLp = hotWordList?.layoutParams as ConstraintLayout.LayoutParams?
        if (XpackConfig.INSTANCE.showHotWordCloseButton()) {
            closeButton?.visibility = View.VISIBLE
            riddleIcon?.visibility = View.GONE
            listLp?.leftMargin = DisplayUtils.getDimensionPixelSize(context, R.dimen.a0d)

        } else {
            closeButton?.visibility = View.GONE
            riddleIcon?.visibility = View.VISIBLE
            listLp?.leftMargin = DisplayUtils.getDimensionPixelSize(context, R.dimen.a0b)
        }
        if (riddle != null && isActive) {
            FrescoImageLoader.getInstance().loadImage(riddleIcon, riddle.icon, "guess_icon")
        }
    }

    fun updateHotWords(words: List<Hotword?>?) {
        // Words are accepted only while the proom callback reports active, the reverse of
        // loadHotWords. Unlike a loaded list, they are not held to the 4 to 6 word range.
        if (words == null || !allowShow || !checkProomActive()) return
        hotWordAdapter?.setData(words)
        hotWordList?.scrollToPosition(0)
        scheduleShow()
    }

    fun refreshRiddle() {
        setRiddleInfo(riddleInfo)
    }

    /**
     * Sends a GET with author and liveId, and returns early while the proom callback is active or
     * a request is already in flight.
     */
    fun loadHotWords(anchorId: String, liveId: String) {
        if (checkProomActive()) {
            return
        }
        if (requestFlag.get()) return
        if (!HttpUtilsLite.isNetworkAvailable(AppEnvLite.getContext())) {
            requestFlag.set(false)
            return
        }

        val request: HttpRequest<*> = ModelRequest(0, HttpConstant.LIVE.ROOM_HOT_WORDS, object : ModelRequestListener<HotwordList?> {
            // Left empty; the results are handled in onResponse.
            override fun onAsyncResponse(data: HotwordList?) {

            }

            override fun onFailure(error: HttpError?, errorCode: Int, message: String?, data: HotwordList?) {
                requestFlag.set(false)
                hideWithAnimation(true)
            }

            override fun onResponse(data: HotwordList?) {
                requestFlag.set(false)
                // While the proom callback is active, only the riddle is passed on and the words
                // are dropped.
                if (checkProomActive()) {
                    callback?.onRiddleLoaded(data?.riddle)
                    return
                }
                if (data?.list == null || data.list?.isEmpty() == true) {
                    // A missing or empty list goes down the failure path, which clears the flag
                    // and dismisses the strip.
                    onFailure(null, -1, "", null)
                    return
                }
                // Fewer than 4 hot words are not shown; at most 6 are kept
                if ((data.list?.size ?: 0) < 4) {
                    callback?.onRiddleLoaded(data.riddle)
                    hideWithAnimation(true)
                    return
                }
                // For example, 9 words keep the first 6, 5 words are all kept, and 3 words never
                // reach this point.
                val filterHotwords = mutableListOf<Hotword>()
                if ((data.list?.size ?: 0) <= 6) {
                    data.list?.let { filterHotwords.addAll(it) }
                } else {
                    filterHotwords.addAll(data.list!!.subList(0, 6))
                }
                callback?.onRiddleLoaded(data.riddle)
                hotWordAdapter?.setData(filterHotwords)
                hotWordList?.scrollToPosition(0)
                scheduleShow()
            }
        })
        request.addGetParameter("author", anchorId)
        request.addGetParameter("liveId", liveId)
        HttpClient.addRequest(request)
        requestFlag.set(true)
    }

    /**
     * Every method has a default. The first four forward to the last four, so an implementer may
     * override either set of names, and isShowable is true unless isHotWordEnabled is overridden.
     */
    interface OutlayHotWordCallback {
        fun isShowable(): Boolean = isHotWordEnabled()
        fun onHotWordSelected(hotWord: Hotword?) = onHotWordClick(hotWord)
        fun onRiddleIconClicked() = onGuessClick()
        fun onRiddleLoaded(riddle: RiddleInfo?) = onRiddleClick(riddle)

        // The same calls under the names the live room's play view implements.
        fun isHotWordEnabled(): Boolean = true
        fun onHotWordClick(hotWord: Hotword?) {}
        fun onGuessClick() {}
        fun onRiddleClick(riddle: RiddleInfo?) {}
    }

    // The forms the live rooms call (PlayView, GameBase, LivePRoomNew).
    private var roomAnchorId = ""
    private var roomLiveId = ""
    private var shownBeforeShot = false

    /** The room whose hot words requestHotWord asks for. */
    fun setRoomInfo(anchorId: String?, liveId: String?) {
        // Null ids are stored as empty strings.
        roomAnchorId = anchorId ?: ""
        roomLiveId = liveId ?: ""
    }

    /** Asks the room's hot words again; force lets a strip the user closed show again. */
    fun requestHotWord(force: Boolean) {
        if (force) allowShow = true
        loadHotWords(roomAnchorId, roomLiveId)
    }

    /**
     * Force lifts a prior dismissal, but scheduleShow still applies the config, activity and
     * empty-list checks.
     */
    fun showHotWords(force: Boolean) {
        if (force) allowShow = true
        scheduleShow()
    }

    /**
     * These aliases map the room's names onto the methods above: hideHotWords hides without
     * blocking later shows, and release empties the list and allows showing again.
     */
    fun showView() = showHotWords(false)

    fun hideHotWords() = hideWithAnimation()

    fun setRiddle(riddle: RiddleInfo?) = setRiddleInfo(riddle)

    fun setHotWords(words: List<Hotword?>?) = updateHotWords(words)

    fun refresh() = refreshRiddle()

    fun release() = reset()

    /** Out of the way while a screenshot is taken; showAfterShot puts it back if it was shown. */
    fun hideForShot() {
        // Only a strip that is VISIBLE at this moment will be restored; pending messages stay
        // queued.
        shownBeforeShot = visibility == View.VISIBLE
        visibility = View.GONE
    }

    fun showAfterShot() {
        // The flag is not cleared here, so calling this again without a new hideForShot shows the
        // strip again.
        if (shownBeforeShot) visibility = View.VISIBLE
    }

    /**
     * With no callback set, the view counts as inactive and loads its own words.
     */
    interface ProomHotWordCallback {
        fun isActive(): Boolean
    }
}
