package com.bralefen.staggeredfeed.sub.feed

import com.bralefen.bean.feed.BaseFeed

/** Hands the lives a feed page has loaded to the app's live-schedule reporting, for the given user. */
interface ScheduleInterface {
    fun onScheduleFocus(focusInfos: List<BaseFeed>, uid: String)
}
