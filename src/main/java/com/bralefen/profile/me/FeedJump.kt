@file:JvmName("FeedJump")
package com.bralefen.profile.me

import android.content.Context
import com.bralefen.bean.feed.BaseFeed

/** Opens the feed (its live, replay or video page) as KotlinHelper.jumpFocus does; from and tag name where it was opened. */
fun BaseFeed.jumpFocus(context: Context, from: String, tag: String, position: Int, subPosition: String?) {
    KotlinHelper.jumpFocus(this, context, from, tag, position, subPosition)
}
