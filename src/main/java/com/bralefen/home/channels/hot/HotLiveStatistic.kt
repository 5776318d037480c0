/*
 * Holds a live tag's statistic fields; tagValue returns tag unchanged.
 */
package com.bralefen.home.channels.hot

data class HotLiveStatistic(
    val tag: String,
    val from: String,
    val isRecommend: Boolean,
    val tagPosition: Int
) {
    // 用于统计的值
    val tagValue: String
        get() {
            return tag
        }
}
