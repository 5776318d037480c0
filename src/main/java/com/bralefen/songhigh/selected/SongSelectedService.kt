package com.bralefen.songhigh.selected

import com.bralefen.bean.feed.FocusData
import com.bralefen.home.channels.hot.focusDataParseFun
import com.bralefen.network.HttpConstant
import com.bralefen.network.LiveServiceNet

/*
    对曲合唱评优
 */
object SongSelectedService : LiveServiceNet<FocusData, SongSelectedParam>("https://${HttpConstant.HOST}/video/songBetter", ::focusDataParseFun, FocusData::class.java)
