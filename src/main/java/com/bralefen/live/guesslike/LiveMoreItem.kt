package com.bralefen.live.guesslike

import com.bralefen.detail.DispatchChannelInfo

/** A page of LiveGusseDialog: the channel the room was opened from, or the guess-like lives. */
sealed class LiveMoreItem(val channelId: String, var title: String) {

    class LiveChannel(channelId: String, val info: DispatchChannelInfo, title: String) : LiveMoreItem(channelId, title)

    class LiveGuessLike(channelId: String, title: String) : LiveMoreItem(channelId, title)
}
