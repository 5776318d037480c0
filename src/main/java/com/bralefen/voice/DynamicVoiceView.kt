/*
 * Shows a voice clip as a looping Lottie animation with a seconds counter, and starts or stops
 * playback of a local audio file. A call to togglePlay starts the player and animation when a file
 * path is set, and a second call stops playback and resets the view. The player's countdown
 * callback updates the counter and forwards the value to the optional Listener. When the loading
 * helper reports a file whose url matches the current voice info, the path is stored and playback
 * starts. Completion or stop returns the view to idle, with the counter set back to processTime.
 */
package com.bralefen.voice

import android.content.Context
import android.media.MediaPlayer
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.RelativeLayout
import android.widget.TextView
import com.airbnb.lottie.LottieAnimationView
import com.bralefen.GlobalFunctionsLite
import com.bralefen.baseui.R
import com.bralefen.bean.feed.VoiceInfo
import com.bralefen.voicesign.view.PlayListerner
import com.bralefen.voicesign.view.VoiceSignAudioPlayer

class DynamicVoiceView : RelativeLayout, PlayListerner, MediaPlayer.OnCompletionListener {
    private var animationView: LottieAnimationView? = null
    private var timeView: TextView? = null
    private val audioPlayer: VoiceSignAudioPlayer = VoiceSignAudioPlayer()
    private var voiceInfo: VoiceInfo? = null
    /**
     * An empty or null path makes togglePlay do nothing.
     */
    private var filePath: String? = ""
    /**
     * This is the value the counter shows again after a reset. For example, with processTime 12
     * the counter returns to "12s" when playback ends.
     */
    private var processTime: Long = 0
    /**
     * 0 means idle and 1 means playing. togglePlay uses it to choose between starting and
     * stopping.
     */
    private var playState: Int = 0
    private var listener: Listener? = null
    private val dealingManager: VoiceDealingManager = VoiceDealingManager()

    constructor(context: Context?, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        LayoutInflater.from(getContext()).inflate(R.layout.view_dynamic_voice, this, true)
        animationView = findViewById(R.id.voice_animation)
        timeView = findViewById(R.id.voice_time)
        timeView?.typeface = GlobalFunctionsLite.getTypeface()
        audioPlayer.setPlayListener(this)
        audioPlayer.completionListener = this
        dealingManager.setLoadListener(object : VoiceDealingManager.AudioLoadListener {
            override fun onLoadResult(success: Boolean, errNo: Int, url: String?, path: String?) {
                if (path == null || url == null) {
                    return
                }
                // Results for any url other than the current voice info's are ignored, so a load
                // for a different clip does not start playback here. With no voice info, the
                // compared url is empty.
                val clickUrl = voiceInfo?.url ?: ""
                if (clickUrl == url && success) {
                    filePath = path
                    togglePlay()
                }
            }

            override fun onLoadFailed() {

            }
        })
    }

    private fun resetPlayback() {
        resetAnimation()
        // The Long is truncated to Int for both the display and the Listener.
        updateTime(processTime.toInt())
        playState = 0
    }

    private fun stopAudio() {
        audioPlayer.stopAudio(filePath)
    }

    private fun updateTime(time: Int) {
        timeView?.text = time.toString() + "s"
        listener?.onTime(time)
    }

    override fun onCountdown(time: Int) {
        updateTime(time)
    }

    override fun onProgress(total: Int, progress: Int) {

    }

    fun resetAnimation() {
        // Setting repeatCount to 0 undoes the endless repeat set by playAnimation before the
        // animation is cancelled and rewound.
        animationView?.repeatCount = 0
        animationView?.cancelAnimation()
        animationView?.progress = 0f
    }

    fun resetView() {
        resetAnimation()
    }

    fun isAnimating(): Boolean {
        return animationView?.isAnimating ?: false
    }

    fun togglePlay() {
        if (TextUtils.isEmpty(filePath)) {
            return
        }
        // Any state other than 1 counts as not playing, so the first call starts playback.
        if (playState != 1) {
            playAnimation()
            // The animation starts before the audio, and the state flips to 1 only after playAudio
            // has been called.
            audioPlayer.playAudio(filePath)
            playState = 1
        } else {
            stopAndReset()
        }
    }

    fun stopPlayback() {
        stopAudio()
    }


    fun setProcessTime(process: Long) {
        processTime = process
    }

    // 直接显示时间进度,不影响动画
    fun showProcessTime(process: Long) {
        // Unlike updateTime, this neither notifies the Listener nor touches the animation or
        // playState.
        timeView?.text = process.toString() + "s"
    }

    fun playAnimation() {
        animationView?.progress = 0f
        // A count of -1 repeats without end until resetAnimation sets it back to 0.
        animationView?.repeatCount = -1
        animationView?.playAnimation()
    }

    fun startAnimation() {
        playAnimation()
    }

    /**
     * At the natural end of the clip, audio is not stopped explicitly. Only the animation, counter
     * and state are reset.
     */
    override fun onCompletion(mp: MediaPlayer?) {
        resetPlayback()
    }

    /**
     * Stops the audio first, then resets the animation, counter and state, so the next togglePlay
     * starts playback again.
     */
    fun stopAndReset() {
        stopAudio()
        resetPlayback()
    }

    fun setFilePath(filePath: String?) {
        this.filePath = filePath
    }

    interface Listener {
        fun onTime(time: Int)
    }

}
