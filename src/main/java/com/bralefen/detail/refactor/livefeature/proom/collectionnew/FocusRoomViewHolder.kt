package com.bralefen.detail.refactor.livefeature.proom.collectionnew

import android.view.View

import com.bralefen.main.feed.FeedViewHolder

/**
 * Sealed base shared by the focus room row holders.
 */
sealed class FocusRoomViewHolder(view: View) : FeedViewHolder(view)
