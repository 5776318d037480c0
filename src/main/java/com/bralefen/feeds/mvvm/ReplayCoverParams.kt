/*
 * Carries the statistics info for a replay cover.
 */
package com.bralefen.feeds.mvvm

data class ReplayCoverParams(
    val statisticInfo: FeedStatisticInfo
)
