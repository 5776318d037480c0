package com.bralefen.home.channels.hot

/**
 * 热门列表Item
 */
sealed class HotItem
