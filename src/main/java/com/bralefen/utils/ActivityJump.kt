package com.bralefen.utils

import android.content.Context
import android.os.Bundle

import com.bralefen.bean.feed.LiveFeed

object ActivityJumpKt {

    /**
     * Forwards every argument unchanged and in the same order to gotoWatchesListActivity, adding
     * no checks or defaults, so null values pass straight through.
     */
    fun jumpToWatchesList(
        context: Context,
        feed: LiveFeed?,
        sourcePage: String?,
        tab_name: String?,
        reclistname: String?,
        pos: Int,
        needUpdatePos: Boolean,
        tabChannel: String?,
        sourceInfo: String?,
        inboundParams: Bundle?,
    ) {
        ActivityJumpUtils.gotoWatchesListActivity(
            context,
            feed,
            sourcePage,
            tab_name,
            reclistname,
            pos,
            needUpdatePos,
            tabChannel,
            sourceInfo,
            inboundParams
        )
    }
}
