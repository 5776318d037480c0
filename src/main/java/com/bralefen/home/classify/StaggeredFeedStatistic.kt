/*
 * Holds the category, positions, tag and source of one feed click, built from presenter callback
 * arguments.
 */
package com.bralefen.home.classify

import com.bralefen.staggeredfeed.FeedCategory

data class StaggeredFeedStatistic(
    val feedCategory: FeedCategory,
    val categoryPosition: Int,
    val positionInPage:Int,
    val tag:String,
    val from: String,
    val tagPosition:Int,
    val isTagBanner:Boolean
)
