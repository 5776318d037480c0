package com.bralefen.sayhello.send

import android.view.View
import android.widget.TextView
import com.bralefen.sayhello.R

/** A greeting's voice: its length, a tap plays or stops it, the cross takes it off. */
class SayHelloVoiceViewHolder(view: View, private val listener: SayHelloExtraViewListener) : SayHelloExtraViewHolder(view) {
    private val durationView: TextView = view.findViewById(R.id.say_hello_extra_voice_duration)
    private var voice: SayHelloVoice? = null

    init {
        view.setOnClickListener { voice?.let { listener.onExtraDetached(adapterPosition, it) } }
        view.findViewById<View>(R.id.say_hello_extra_delete).setOnClickListener {
            voice?.let { listener.onExtraAttached(adapterPosition, it) }
        }
    }

    override fun bind(extra: SayHelloExtra) {
        voice = extra as SayHelloVoice
        durationView.text = itemView.context.getString(R.string.say_hello_extra_voice_duration, extra.voiceInfo.duration)
        updatePlayState(extra.isPlaying)
    }

    /** A playing voice shows selected. */
    fun updatePlayState(play: Boolean) {
        durationView.isSelected = play
    }

    /** Back on screen, the row shows whether its voice still plays. */
    fun onAttached() {
        updatePlayState(voice?.isPlaying == true)
    }

    /** Off screen, the row is shown stopped until it comes back. */
    fun onDetached() {
        durationView.isSelected = false
    }

    companion object {
        val layoutId = R.layout.say_hello_extra_voice
    }
}
