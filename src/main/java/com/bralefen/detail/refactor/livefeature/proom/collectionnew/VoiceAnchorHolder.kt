package com.bralefen.detail.refactor.livefeature.proom.collectionnew

import android.view.View
import android.view.ViewGroup

/** The voice anchors' row of the followed party rooms' list. */
class VoiceAnchorHolder(private val view: View) : FocusRoomViewHolder(view) {

    companion object {
        fun create(parent: ViewGroup, listener: FocusRoomAdapter.Listener?): VoiceAnchorHolder {
            return VoiceAnchorHolder(VoiceAnchorView(parent.context).apply { setListener(listener) })
        }
    }

    fun bind(voiceItem: SealedFocusRoomItemFeed.VoiceItemFeed, position: Int) {
        (view as? VoiceAnchorView)?.bind(voiceItem.voiceFeed)
    }

    /** The row's voice stops (it left the screen, or the list did). */
    fun pause() {
        (view as? VoiceAnchorView)?.pause()
    }
}
