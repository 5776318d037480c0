/*
 * Inflates the small-window layout and fills it from a bound MinisizeWatchInfo with the avatar, a
 * title and the anchor name. It also reflects playback state: a looping Lottie animation while
 * playing, a frame animation while buffering, and the hint view once the anchor finishes. bind
 * should come before a close click can do anything, because that click posts the bound info on the
 * event bus with its state set to STATE_CLOSE. setState leaves the views unchanged for any code
 * other than playing, buffer start and finish.
 */
package com.bralefen.minisizewatch

import android.content.Context
import android.graphics.drawable.AnimationDrawable
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.airbnb.lottie.LottieAnimationView
import com.engine.imageloader.FrescoImageLoader
import com.facebook.drawee.view.SimpleDraweeView
import com.bralefen.env.AppEnvLite
import com.bralefen.manager.EventBusManager
import com.bralefen.manager.PreferenceManager
import com.bralefen.statistics.EventAgentWrapper
import com.ixvavan.kuaiya.R
import java.util.Random
import org.json.JSONArray
import org.json.JSONException

class MinisizeWatchView constructor(context: Context?, attrs: AttributeSet?) :
    RelativeLayout(context, attrs) {

    private val avatarView: SimpleDraweeView?
    private val lottieView: LottieAnimationView?
    private val hintView: TextView?
    private val loadingView: ImageView?
    private val titleView: TextView?
    private val nameView: TextView?
    private val closeButton: ImageView?
    private var animation: AnimationDrawable? = null
    /**
     * Records whether startLottie has begun the loop, so repeated PLAYING states do not reset
     * progress to 0 and restart the animation.
     */
    private var lottieStarted = false

    var info: MinisizeWatchInfo? = null
        private set

    init {
        LayoutInflater.from(context).inflate(R.layout.ao6, this, true)
        avatarView = findViewById(R.id.dbk)
        lottieView = findViewById(R.id.c6_)
        hintView = findViewById(R.id.e5y)
        loadingView = findViewById(R.id.ba0)
        titleView = findViewById(R.id.eh2)
        nameView = findViewById(R.id.e1v)
        closeButton = findViewById(com.qihoo.qchatkit.R.id.img_close)
        closeButton?.setOnClickListener(object : OnClickListener {
            override fun onClick(v: View) {
                EventAgentWrapper.onEvent(
                    AppEnvLite.getContext(),
                    "close_small_window_button"
                )
                // With no bound info, the click only logs the statistics event and posts nothing.
                info?.run {
                    state = MinisizeWatchInfo.STATE_CLOSE
                    val manager: EventBusManager = EventBusManager.getInstance()
                    manager.getBus().post(this)
                }
            }
        })
    }

    /**
     * Picks a random title from the JSON array stored in preferences. For example, three stored
     * titles give an index of 0, 1 or 2.
     */
    private fun pickDefaultTitle(): String {
        val jsonStr: String = PreferenceManager.getMinisizeWatchTitles()
        var jsonArray: JSONArray? = null
        try {
            jsonArray = JSONArray(jsonStr)
        } catch (ex: JSONException) {
        }
        // An unparsable string leaves jsonArray null and an empty array gives 0, so both fall
        // through to the built-in default titles.
        val length: Int = if (jsonArray != null) jsonArray.length() else 0
        if (length > 0) {
            return jsonArray?.get(Random().nextInt(length)) as String
        }
        val index: Int = Random().nextInt(PreferenceManager.DEFAULT_MINISIZE_WATCH_TITLES.size)
        return PreferenceManager.DEFAULT_MINISIZE_WATCH_TITLES[index]
    }

    private fun updateLottie(show: Boolean) {
        lottieView?.visibility = if (show) View.VISIBLE else View.GONE
        if (show) startLottie() else stopLottie()
    }

    private fun updateLoading(show: Boolean) {
        loadingView?.visibility = if (show) View.VISIBLE else View.GONE
        // The loading image's drawable is cast and cached on the first call, and later calls start
        // or stop that same AnimationDrawable.
        if (animation == null) {
            animation = loadingView?.drawable as AnimationDrawable?
        }
        if (show) {
            animation?.start()
        } else {
            animation?.stop()
        }
    }

    private fun startLottie() {
        // Skips the call if this view already started the loop or the animation is already
        // running.
        if (lottieStarted || lottieView?.isAnimating()!!) {
            return
        }
        lottieView?.setProgress(0f)
        lottieView?.loop(true)
        lottieView?.playAnimation()
        lottieStarted = true
    }

    private fun stopLottie() {
        if (!lottieStarted || !lottieView?.isAnimating()!!) {
            return
        }
        // Turning looping off instead of cancelling lets the current cycle play to its end before
        // the animation stops.
        lottieView?.loop(false)
        lottieStarted = false
    }

    fun setState(state: Int) {
        when (state) {
            MinisizeWatchInfo.STATE_PLAYING -> {
                updateLottie(true)
                updateLoading(false)
                hintView?.visibility = GONE
            }
            MinisizeWatchInfo.STATE_BUFFER_START -> {
                updateLottie(false)
                updateLoading(true)
                hintView?.visibility = GONE
            }
            MinisizeWatchInfo.STATE_FINISH -> {
                updateLottie(false)
                updateLoading(false)
                hintView?.visibility = VISIBLE
            }
        }
    }

    fun bind(info: MinisizeWatchInfo) {
        this.info = info
        FrescoImageLoader.getInstance().loadImage(avatarView, this.info?.avatar, "user_avatar")
        titleView?.text =
            if (!TextUtils.isEmpty(this.info?.title)) this.info?.title else pickDefaultTitle()
        nameView?.text = this.info?.anchorName
    }
}
