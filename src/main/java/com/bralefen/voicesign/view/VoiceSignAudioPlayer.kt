/*
 * Plays one audio file path at a time through a lazily created MediaPlayer and reports countdown
 * and progress to a PlayListerner by polling. playAudio resets the player and prepares the path
 * asynchronously, and the prepared callback starts playback, sets prepared and posts the first
 * poll, which handleMessage reposts every 30 ms while playing. pauseAudio, resumeAudio and
 * stopAudio act only on the path in currentPath. On a player error the failed path is deleted on
 * an IO worker.
 */
package com.bralefen.voicesign.view

import android.media.MediaPlayer
import android.os.Message
import android.text.TextUtils

import com.engine.logfile.LogManagerLite
import com.bralefen.base.WeakHandler
import com.bralefen.env.AppEnvLite
import com.bralefen.utils.FileUtilsLite
import com.bralefen.utils.JobWorker
import com.bralefen.utils.ToastUtils

import kotlin.jvm.JvmOverloads

class VoiceSignAudioPlayer @JvmOverloads constructor(
    private val looping: Boolean = false) :WeakHandler.IHandler{
    /**
     * Set only in the prepared callback and cleared by stopAudio; while false, handleMessage drops
     * every message.
     */
    var prepared = false
    private var mediaPlayer: MediaPlayer? = null
    private val handler : WeakHandler = WeakHandler(this)
    /**
     * Path of the last playAudio call; while it is empty, calls to pause, resume and stop with no
     * argument do nothing.
     */
    private var currentPath: String = ""

    private var playPosition = 0
    /**
     * Last countdown sent to onCountdown, so each whole second is reported once.
     */
    private var lastProgress = 0

    private val WHAT_UPDATE_PROGRESS = 102

    var preparedListener : MediaPlayer.OnPreparedListener ?= null
    var completionListener : MediaPlayer.OnCompletionListener ?= null
    var errorListener : MediaPlayer.OnErrorListener ?= null
        private set
    private var playListener : PlayListerner ?= null

    override fun handleMessage(msg: Message?) {
        if (!prepared) {
            return
        }
        if (msg?.what == WHAT_UPDATE_PROGRESS) {
            if (mediaPlayer != null) {
                if (mediaPlayer!!.isPlaying) {
                    if (playPosition < mediaPlayer!!.currentPosition) {
                        playPosition = mediaPlayer!!.currentPosition
                        val duration: Int = mediaPlayer!!.duration / 1000
                        // Remaining whole seconds, rounded up by the extra 1000 and clamped to 0
                        // through duration/1000; this runs only when the position has advanced.
                        // For a 5400 ms clip at 4500 ms this is (6400 - 4500) / 1000 = 1; at 100
                        // ms it is 6, clamped to 5.
                        var progress: Int =
                            (mediaPlayer!!.duration + 1000 - playPosition) / 1000
                        if (progress > duration) {
                            progress = duration
                        } else if (progress < 0) {
                            progress = 0
                        }

                        if (progress != lastProgress) {
                            lastProgress = progress
                            playListener?.onCountdown(progress)
                        }
                        playListener?.onProgress(mediaPlayer!!.duration, playPosition)
                    }
                    // Removing any pending update before posting keeps one poll in flight; once
                    // the player is not playing, nothing is reposted and polling ends.
                    handler.removeMessages(WHAT_UPDATE_PROGRESS)
                    handler.sendEmptyMessageDelayed(WHAT_UPDATE_PROGRESS, 30)
                }
            }
        }
    }

    /**
     * 初始化播放器
     */
    fun initPlayer() {
        // Listeners are attached only when the player is created, so they stay through the reset
        // calls in playAudio.
        if (mediaPlayer == null) {
            mediaPlayer = MediaPlayer()
            with(mediaPlayer) {
                this?.setOnCompletionListener { mp ->
                    completionListener?.onCompletion(mp)
                    handler.removeMessages(WHAT_UPDATE_PROGRESS)
                }
                this?.setOnErrorListener { mp, what, extra ->
                    errorListener?.onError(mp, what, extra)
                    // The path is captured now, so a later playAudio changing currentPath does not
                    // change which directory the IO job deletes.
                    val failedPath = currentPath
                    JobWorker.submit_IO ({
                        try {
                            FileUtilsLite.deleteDirRecursive(failedPath)
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    })
                    LogManagerLite.getInstance().i("VoiceSignRecorder", "media player error, what:$what, extra:$extra")
                    // Returning false tells MediaPlayer the error was not handled, so it goes on
                    // to call the completion listener.
                    false
                }

                this?.setOnPreparedListener { mp ->
                    preparedListener?.onPrepared(mp)

                    try {
                        // Playback starts here, after prepareAsync finishes; a failure is reported
                        // to errorListener as -1, -1 with a toast.
                        mediaPlayer?.start()
                        mediaPlayer?.isLooping = looping
                        lastProgress = 0
                        prepared = true
                        playPosition = 0
                        handler.sendEmptyMessage(WHAT_UPDATE_PROGRESS)
                    } catch (e: Exception) {
                        errorListener?.onError(mp, -1, -1)
                        ToastUtils.showToast(
                            AppEnvLite.getContext(),
                            "准备播放失败",
                            false
                        )
                        LogManagerLite.getInstance().i("VoiceSignRecorder", "media player onPrepared" + e.message)
                    }
                }
            }



        }
    }

    /**
     * 暂停播放
     */
    @JvmOverloads
    fun pauseAudio(path: String = currentPath) {
        if (path == currentPath && !TextUtils.isEmpty(path)) {
            mediaPlayer?.pause()
            handler.removeMessages(WHAT_UPDATE_PROGRESS)
        }
    }

    /**
     * 播放音频方法
     */
    fun playAudio(path: String?) {
        if (!path.isNullOrEmpty()) {
            currentPath = path
            try {
                initPlayer()
                handler.removeMessages(WHAT_UPDATE_PROGRESS)
                // reset returns the player to its idle state, which setDataSource requires.
                mediaPlayer?.reset()
                mediaPlayer?.setDataSource(path)
                mediaPlayer?.prepareAsync()
            } catch (e: Exception) {
                ToastUtils.showToast(
                    AppEnvLite.getContext(),
                    "播放失败",
                    false
                )
                LogManagerLite.getInstance().i("VoiceSignRecorder", "playAudio exception: " + e.message)
                // A failed start is passed to completionListener so callers treat the clip as
                // finished.
                completionListener?.onCompletion(mediaPlayer)
            }
        } else {
            // An empty or null path reports completion, with a null argument if no player exists
            // yet.
            mediaPlayer?.reset()
            completionListener?.onCompletion(mediaPlayer)
        }
    }

    /**
     * 恢复播放
     */
    @JvmOverloads
    fun resumeAudio(path: String = currentPath) {
        if (TextUtils.isEmpty(path)) {
            return
        }
        if (path != currentPath) {
            playAudio(path)
            return
        }
        try {
            // Counters are cleared so the first poll after resuming reports the countdown again.
            lastProgress = 0
            handler.sendEmptyMessage(WHAT_UPDATE_PROGRESS)
            playPosition = 0
            mediaPlayer?.start()
        } catch (e: Exception) {
            LogManagerLite.getInstance().i("VoiceSignRecorder", "media player resumeAudio exception: " + e.message)
        }
    }

    fun setPlayListener(listener: PlayListerner?) {
        playListener = listener
    }

    /**
     * 停止播放
     */
    @JvmOverloads
    fun stopAudio(path: String? = currentPath) {
        if (path == currentPath && !TextUtils.isEmpty(path)) {
            try {
                // Releasing and dropping the player makes the next playAudio build a new one
                // through initPlayer; prepared false stops polling.
                mediaPlayer?.stop()
                mediaPlayer?.release()
                mediaPlayer = null
                handler.removeMessages(WHAT_UPDATE_PROGRESS)
                prepared = false
            } catch (e: Exception) {
                LogManagerLite.getInstance().i("VoiceSignRecorder", "stopAudio exception: " + e.message)
            }
        }
    }

}
