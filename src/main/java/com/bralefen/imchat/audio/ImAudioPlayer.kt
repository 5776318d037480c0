package com.bralefen.imchat.audio

import android.media.MediaPlayer

/**
 * The chat voice player under the imchat name, as the say-hello screens use it: the IM kit's
 * player with short play/stop calls and setters for its listeners.
 */
class ImAudioPlayer @JvmOverloads constructor(isLoop: Boolean = false) :
    com.qihoo.qchatkit.audio.ImAudioPlayer(isLoop) {

    fun play(path: String?) = playAudio(path)

    /** Stops the current voice and resets the player. */
    fun stop() = stopAudio()

    fun setCompletionListener(listener: MediaPlayer.OnCompletionListener?) {
        onCompletionListener = listener
    }

    fun setErrorListener(listener: MediaPlayer.OnErrorListener?) {
        onErrorListener = listener
    }

    fun setPreparedListener(listener: MediaPlayer.OnPreparedListener?) {
        onPrepareListener = listener
    }
}
