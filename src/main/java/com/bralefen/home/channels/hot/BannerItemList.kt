package com.bralefen.home.channels.hot

import com.bralefen.main.home.bean.CardInfo

/** A row of activity banner cards, view type 1. */
data class BannerItemList(val banners: List<CardInfo>) : HotItem()
