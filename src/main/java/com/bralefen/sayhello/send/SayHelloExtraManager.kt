/*
 * Drives the extras strip in a RecyclerView: it sets a horizontal layout, an adapter and equal
 * left and right item margins, and plays voice extras through one ImAudioPlayer. currentVoice
 * names the voice being played, and toggleVoice, stopPlayback and the player's completion callback
 * keep it and the adapter's play flag in step. Removing an extra through the listener stops its
 * playback, deletes its audio file later and hides the strip once the list is empty. release stops
 * the player and clears its listeners.
 */
package com.bralefen.sayhello.send

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bralefen.imchat.audio.ImAudioPlayer
import com.bralefen.sayhello.R
import com.bralefen.thread.ThreadUtils
import com.bralefen.utils.JobWorker
import java.io.File

class SayHelloExtraManager(
    private val extraRecyclerView: RecyclerView,
    val showGiftView: () -> Unit,
    val onExtraRemoved: (SayHelloExtra) -> Unit,
    val onExtraCleared: () -> Unit
) {

    private val audioPlayer = ImAudioPlayer().apply {
        // On completion the current voice is marked not playing in the adapter, but currentVoice
        // itself is kept.
        setCompletionListener {
            currentVoice?.let {
                adapter?.setVoicePlaying(it, false)
            }
        }
    }

    private var adapter: SayHelloExtraAdapter? = null
    private var currentVoice: SayHelloVoice? = null

    init {
        configExtraRecyclerView()
    }

    private fun configExtraRecyclerView() {
        extraRecyclerView.layoutManager = LinearLayoutManager(
            extraRecyclerView.context,
            LinearLayoutManager.HORIZONTAL, false
        )
        adapter = SayHelloExtraAdapter(object : SayHelloExtraViewListener {
            override fun onExtraAttached(position: Int, extra: SayHelloExtra) {
                // Removal comes first so the emptiness check below sees the updated count.
                adapter?.removeAt(position)
                (extra as? SayHelloVoice)?.let {
                    stopVoice(it)
                }
                onExtraRemoved(extra)
                if (adapter?.itemCount == 0) {
                    extraRecyclerView.visibility = View.GONE
                    onExtraCleared()
                }
            }

            override fun onExtraDetached(position: Int, extra: SayHelloExtra) {
                when (extra) {
                    is SayHelloVoice -> {
                        toggleVoice(extra)
                    }
                    is SayHelloGift -> {
                        showGiftView()
                    }
                }
            }
        })
        extraRecyclerView.adapter = adapter
        val horizontalPadding = extraRecyclerView.context
            .resources.getDimensionPixelOffset(R.dimen.say_hello_extra_item_margin)
        extraRecyclerView.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(
                outRect: Rect,
                view: View,
                parent: RecyclerView,
                state: RecyclerView.State
            ) {
                super.getItemOffsets(outRect, view, parent, state)
                outRect.set(horizontalPadding, 0, horizontalPadding, 0)
            }
        })
    }

    private fun stopPlayback() {
        currentVoice = null
        audioPlayer.stopAudio()
    }

    private fun stopVoice(voice: SayHelloVoice) {
        // Playback stops only when the removed voice is the one playing; the file is deleted in
        // either case.
        if (currentVoice == voice) {
            stopPlayback()
        }
        // Delete the recorded voice file after a delay, on the IO worker
        ThreadUtils.postDelayed(Runnable {
            JobWorker.submit_IO(Runnable {
                File(voice.voiceInfo.path).delete()
            })
        }, 3000)
    }

    private fun toggleVoice(voice: SayHelloVoice) {
        // The first component supplies the file path and the second the current play flag.
        val voiceInfo = voice.component1()
        val wasPlaying = voice.component2()
        if (wasPlaying) {
            stopPlayback()
        } else {
            currentVoice = voice
            audioPlayer.playAudio(voiceInfo.path)
        }
        // The row's flag is flipped in both branches, so the adapter shows playing after a start
        // and stopped after a stop.
        adapter?.setVoicePlaying(voice, !wasPlaying)
    }

    fun addExtra(extra: SayHelloExtra) {
        adapter?.addOrReplace(extra)
        extraRecyclerView.visibility = View.VISIBLE
    }

    fun release() {
        stopPlayback()
        audioPlayer.setCompletionListener(null)
        audioPlayer.setErrorListener(null)
        audioPlayer.setPreparedListener(null)
    }

    fun getGiftModel() = adapter?.getGiftModel()

    fun getVoiceInfo() = adapter?.getVoiceInfo()

    fun resumeVoice() {
        currentVoice?.let {
            // Only a voice still flagged as playing is toggled, which stops its playback and
            // clears the flag.
            if (it.isPlaying) {
                toggleVoice(it)
            }
        }
    }
}
