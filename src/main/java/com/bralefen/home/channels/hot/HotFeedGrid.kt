/*
 * Display data for one grid tile in the hot list. withTabGuide is the only mutable field, and the
 * adapter sets it on the second grid.
 */
package com.bralefen.home.channels.hot

data class HotFeedGrid(
    val nickName: String,
    val heatCount: Long,
    val image: String,
    val cornerImage: String,
    val cornerFull: String,
    val cornerText: String,
    val cornerText1: String,
    val rtop: String,
    val isPublicRoom: Boolean,
    var withTabGuide: Boolean = false
) : HotItem()
