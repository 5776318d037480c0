/*
 * Declares the service that fetches focus data for the watched feed. Its Param sends an offset
 * parameter only when the offset is non-null and non-empty.
 */
package com.bralefen.feeds.watched

import com.bralefen.bean.feed.FocusData
import com.bralefen.kotlin.GetServiceE
import com.bralefen.kotlin.Params

interface GetWatchedFeedService : GetServiceE<GetWatchedFeedService.Param, FocusData> {
    data class Param(
        val offset: String? = null)
        :Params(){
        init {
            if (offset != null && offset.isNotEmpty() ){
                params["offset"] = offset
            }
        }
    }
}
