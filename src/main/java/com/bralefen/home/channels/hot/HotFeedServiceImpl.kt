package com.bralefen.home.channels.hot

import com.bralefen.bean.feed.FocusData
import com.bralefen.network.HttpConstant
import com.bralefen.network.LiveServiceNet
import com.bralefen.utils.XpackVarConfig

// 首页 热门

object HotFeedServiceImpl : LiveServiceNet<FocusData, HotFeedServiceParams>(
    if (XpackVarConfig.getXpackEnabled()) HttpConstant.HotCard.AUDIT_CARD_URL else HttpConstant.HotCard.CARD_URL,
    ::focusDataParseFun,
    FocusData::class.java
), HotFeedService
