/*
 * Wraps one lazily created MediaPlayer that plays a single audio path at a time and remembers that
 * path in mCurrentPlayPath. playAudio resets the player, sets the source and prepares
 * asynchronously. The prepared callback then starts playback and applies the loop flag from the
 * constructor. resumeAudio, stopAudio and pauseAudio compare their argument with the remembered
 * path, and player events are forwarded to the optional listener properties.
 */
package com.qihoo.qchatkit.audio

import android.media.MediaPlayer
import android.text.TextUtils
import com.engine.logfile.LogManagerLite
import com.bralefen.env.AppEnvLite
import com.bralefen.utils.ToastUtils

open class ImAudioPlayer {

    private var mCurrentPlayPath = ""

    private val mMediaPlayer: MediaPlayer by lazy {
        var player = MediaPlayer()
        player.setOnCompletionListener {
            onCompletionListener?.onCompletion(it)
        }
        player.setOnErrorListener { mp, what, extra ->
            onErrorListener?.onError(mp,what,extra)
            LogManagerLite.getInstance().i("IM-Audio","media player error, what:${what}, extra:${extra}")
            // Returning false tells MediaPlayer the error was not handled, so it then also calls
            // the completion listener.
            false
        }
        player.setOnPreparedListener {
            onPrepareListener?.onPrepared(it)
            try {
                // Playback starts here because prepareAsync returns before the source is ready to
                // play.
                mMediaPlayer.start()
                player.isLooping = isLoop
            }catch (e : Exception){
                onErrorListener?.onError(it,-1,-1)
                ToastUtils.showToast(AppEnvLite.getContext(),"准备播放失败",false)
                LogManagerLite.getInstance().i("IM-Audio","media player onPrepared${e.message}")
            }
        }
        return@lazy player
    }

    private val isLoop : Boolean
    @JvmOverloads
    constructor( isLoop:Boolean = false){
        this.isLoop = isLoop
    }

    var onCompletionListener: MediaPlayer.OnCompletionListener? = null

    var onErrorListener: MediaPlayer.OnErrorListener? = null

    var onPrepareListener: MediaPlayer.OnPreparedListener? = null

    /**
     * The default is read at call time, so a call with no argument replays the remembered path.
     */
    fun playAudio(audioPath: String? = mCurrentPlayPath) {
        if (audioPath != null && audioPath.isNotEmpty()) {
            mCurrentPlayPath = audioPath
            try {
                // reset puts the player back in the idle state, which setDataSource requires.
                mMediaPlayer.reset()
                mMediaPlayer.setDataSource(audioPath)
                mMediaPlayer.prepareAsync()
            }catch (e : Exception){
                ToastUtils.showToast(AppEnvLite.getContext(),"播放失败",false)
                LogManagerLite.getInstance().i("IM-Audio","playAudio exception: ${e.message}")
            }

        } else {
            // A null or empty path only resets the player and reports completion, so listeners see
            // the clip as finished.
            mMediaPlayer.reset()
            onCompletionListener?.onCompletion(mMediaPlayer)
        }
    }

    fun resumeAudio(path: String = mCurrentPlayPath) {
        if (TextUtils.isEmpty(path)) {
            return
        }
        // A different path starts a fresh clip from the beginning; the same path resumes the
        // current one.
        if (path != mCurrentPlayPath) {
            playAudio(path)
        } else {
            try {
                mMediaPlayer.start()
            }catch (e : Exception){
                LogManagerLite.getInstance().i("IM-Audio","media player resumeAudio exception: ${e.message}")
            }
        }
    }

    @JvmOverloads
    fun stopAudio(path: String = mCurrentPlayPath) {
        // A call that names any path other than the last one played is ignored.
        if (path == mCurrentPlayPath && !TextUtils.isEmpty(path)) {
            try {
                mMediaPlayer.stop()
                mMediaPlayer.reset()
            }catch (e : Exception){
                LogManagerLite.getInstance().i("IM-Audio","stopAudio exception: ${e.message}")
            }
        }
    }

    fun pauseAudio(path: String = mCurrentPlayPath) {
        if (path == mCurrentPlayPath && !TextUtils.isEmpty(path)) {
            mMediaPlayer.pause()
        }
    }
}
