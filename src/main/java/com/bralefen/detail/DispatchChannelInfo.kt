/*
 * Holds one channel's name, position and paging state together with the live feeds gathered for
 * it. updateLiveList replaces the list, while appendLiveList extends it and records whether more
 * pages exist.
 */
package com.bralefen.detail

import android.os.Parcelable
import com.bralefen.bean.feed.LiveFeed
import kotlinx.android.parcel.Parcelize

@Parcelize
data class DispatchChannelInfo @JvmOverloads constructor(
        val name: String,
        val title: String,
        val position: Int,
        var feedTime: Long = 0L,
        val offset: String = "",
        var more: Boolean = true,
        val rlwState: Parcelable? = null,
        val from: String = "",
        val livingBack: Boolean = false
) : Parcelable {

    var dispatchFeeds: List<LiveFeed> = emptyList()

    fun appendLiveList(liveList: List<LiveFeed>, more: Boolean) {
        // Builds a new list rather than changing the old one, so a list handed out earlier keeps
        // its contents.
        dispatchFeeds = dispatchFeeds + liveList
        this.more = more
    }

    fun getValidateLives(): List<LiveFeed>? = if (isValidate() && dispatchFeeds.isNotEmpty()) dispatchFeeds else null

    fun isValidate(): Boolean {
        return true
    }

    @JvmOverloads
    fun updateLiveList(liveList: List<LiveFeed>, updateTime: Boolean = feedTime == 0L) {
        dispatchFeeds = liveList
        if (updateTime) {
            feedTime = System.currentTimeMillis()
        }
    }

    companion object {
        const val VALIDATE_DURATION = 20 * 60 * 1000L
    }
}
