/*
 * Sealed base for the view holders of joined-clubs rows.
 */
package com.bralefen.bossclub.joined

import android.view.View
import com.bralefen.main.feed.FeedViewHolder

sealed class JoinedViewHolder(view: View) : FeedViewHolder(view)
